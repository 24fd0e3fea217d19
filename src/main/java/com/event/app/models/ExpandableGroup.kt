package com.event.app.models

/** A titled group of child items for ExpandableRecyclerViewAdapter. */
open class ExpandableGroup<T>(val title: String, val items: List<T>) {

    val itemCount: Int
        get() = items.size
}
