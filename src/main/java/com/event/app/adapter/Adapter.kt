/*
 * Shows a list of strings in a RecyclerView, one styled TextView per row, and lets callers add
 * rows at the top and drop rows from the bottom. Because push inserts at index 0 and pop removes
 * the last index, the newest entry is shown first and the oldest leaves first, and each change
 * sends a single-item notification instead of a full refresh.
 */
package com.event.app.adapter

import android.support.v7.widget.RecyclerView
import android.view.ViewGroup
import android.widget.TextView
import com.event.app.R
import org.jetbrains.anko.dip
import org.jetbrains.anko.matchParent
import org.jetbrains.anko.verticalPadding
import org.jetbrains.anko.wrapContent

class Adapter(private val arrayList: ArrayList<String> = ArrayList()) : RecyclerView.Adapter<Adapter.Holder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): Holder {
        return Holder(TextView(parent.context).apply {
            textSize = 20f
            // Resolves the theme's selectableItemBackground to a drawable for touch feedback; the
            // TypedArray is recycled right after reading index 0.
            background = context.obtainStyledAttributes(intArrayOf(R.attr.selectableItemBackground)).run { getDrawable(0).also { recycle() } }
            verticalPadding = dip(8)
            isClickable = true
            layoutParams = ViewGroup.LayoutParams(matchParent, wrapContent)
        }
        )
    }

    override fun onBindViewHolder(holder: Holder, position: Int) {
        holder.textView.text = arrayList[position]
    }

    override fun getItemCount(): Int {
        return arrayList.size
    }

    fun push(text: String) {
        arrayList.add(0, text)
        notifyItemInserted(0)
    }

    fun pop() {
        // Needs at least one item, since on an empty list lastIndex is -1 and removeAt throws.
        arrayList.removeAt(arrayList.lastIndex)
        // After removal, size equals the old last index, which is the position reported; with 3
        // items, index 2 is removed and size becomes 2.
        notifyItemRemoved(arrayList.size)
    }

    class Holder(val textView: TextView) : RecyclerView.ViewHolder(textView)
}
