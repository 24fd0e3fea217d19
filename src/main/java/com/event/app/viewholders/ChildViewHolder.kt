/*
 * Base holder for the child rows of ExpandableRecyclerViewAdapter; it adds nothing.
 */
package com.event.app.viewholders

import android.support.v7.widget.RecyclerView
import android.view.View

open class ChildViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)
