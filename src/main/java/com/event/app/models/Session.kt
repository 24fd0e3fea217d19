/*
 * Plain, unpersisted session row with nullable text and timestamps, a header flag and an AM flag
 * that defaults to true.
 */
package com.event.app.models

class Session {
    var name: String? = null
    var isHeader: Boolean = false
    var time: String? = null
    var location: String? = null
    var isAttending: Boolean = false
    var startTimeStamp: Long? = null
    var endTimeStamp: Long? = null
    var images: List<Int>? = null
    var isAM: Boolean = true
}
