package com.event.app.adapter

import android.support.v7.widget.RecyclerView
import android.view.View

/** Holder for adapters whose rows are custom views: the row itself is [view]. */
class ViewWrapper<V : View>(val view: V) : RecyclerView.ViewHolder(view)
