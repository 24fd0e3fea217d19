/*
 * Converts dp to pixels using the display density of the given resources.
 */
package com.event.app.utility

import android.content.res.Resources
import android.util.TypedValue

object Utils {

    fun dp2px(resources: Resources, dp: Float): Float =
        TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, resources.displayMetrics)
}
