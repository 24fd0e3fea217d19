// Stand-in for org.jetbrains.anko (Anko Commons): the intent, view and dimension helpers the app uses.
package org.jetbrains.anko

import android.content.Context
import android.content.Intent
import android.os.Parcelable
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import java.io.Serializable

const val matchParent = ViewGroup.LayoutParams.MATCH_PARENT
const val wrapContent = ViewGroup.LayoutParams.WRAP_CONTENT

inline fun <reified T : Any> Context.intentFor(vararg params: Pair<String, Any?>): Intent =
    Intent(this, T::class.java).apply {
        // A value that is neither Parcelable nor Serializable fails here with ClassCastException,
        // whereas Anko throws its own AnkoException.
        for ((key, value) in params) if (value is Parcelable) putExtra(key, value) else putExtra(key, value as Serializable?)
    }

var TextView.textColor: Int
    get() = currentTextColor
    set(value) = setTextColor(value)

var View.verticalPadding: Int
    get() = paddingTop
    set(value) = setPadding(paddingLeft, value, paddingRight, value)

fun Context.dip(value: Int): Int = (value * resources.displayMetrics.density).toInt()
fun Context.dip(value: Float): Int = (value * resources.displayMetrics.density).toInt()
fun View.dip(value: Int): Int = context.dip(value)
fun View.dip(value: Float): Int = context.dip(value)
