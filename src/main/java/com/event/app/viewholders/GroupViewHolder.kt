package com.event.app.viewholders

import android.support.v7.widget.RecyclerView
import android.view.View

/** A group row: a click toggles the group; expand/collapse show its state. */
open class GroupViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

    internal var onToggle: ((Int) -> Unit)? = null

    init {
        itemView.setOnClickListener {
            if (adapterPosition != RecyclerView.NO_POSITION) onToggle?.invoke(adapterPosition)
        }
    }

    open fun expand() {}

    open fun collapse() {}
}
