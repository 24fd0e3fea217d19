package androidx.core.widget

import android.content.Context
import android.support.annotation.StringRes
import android.widget.Toast

/**
 * Show toast [Toast.LENGTH_SHORT] for 2 seconds or [Toast.LENGTH_LONG] for 3.5 seconds
 * @param text Text to show in toast
 */

fun Context.toast(text: CharSequence, duration:Int = Toast.LENGTH_SHORT): Toast {
    // Returns the toast after show() so the caller can still cancel it early.
    return Toast.makeText(this, text, duration).apply { show() }
}

/**
 * Show toast from string resources [Toast.LENGTH_SHORT] for 2 seconds or [Toast.LENGTH_LONG] for 3.5 seconds
 * @param resId String resources to be show in toast
 */
fun Context.toast(@StringRes resId: Int, duration:Int = Toast.LENGTH_SHORT): Toast {
    // An unknown resId makes makeText throw Resources.NotFoundException.
    return Toast.makeText(this, resId, duration).apply { show() }
}
