/*
 * Reads the default time zone's raw offset once and converts second timestamps to milliseconds.
 */
package com.event.app.utility

import java.util.TimeZone

class MyDateTime {

    private var timeRawOffset: Int = 0

    init {
        timeRawOffset = TimeZone.getDefault().rawOffset
    }

    // converts seconds to milliseconds
    fun getLocalDate(dateTime: Long): Long {
        // Example: 1,500 seconds becomes 1,500,000 milliseconds.
        return dateTime * 1000
    }
}
