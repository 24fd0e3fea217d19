/*
 * Base for the list adapters above. It holds a mutable items list that sets the row count and
 * wraps each view made by a subclass in ViewWrapper. Subclasses only create and bind views.
 */
package com.event.app.adapter

import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.ViewGroup

abstract class RecyclerViewAdapterBase<T, V : View> : RecyclerView.Adapter<ViewWrapper<V>>() {

    /**
     * Subclasses change this list in place and must call notifyDataSetChanged afterwards.
     */
    var items = mutableListOf<T>()

    override fun getItemCount(): Int {
        return items.size
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewWrapper<V> {
        val v = onCreateItemView(parent, viewType)
        return ViewWrapper(v)
    }

    protected abstract fun onCreateItemView(parent: ViewGroup, viewType: Int): V
}
