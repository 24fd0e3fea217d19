/*
 * Maps flat row positions onto groups and their children, keeping one expanded flag per group.
 * locate turns a flat position into a group index and child index, and item count, view type,
 * binding and toggling all rely on it. Each group holder gets an onToggle callback that flips the
 * flag, notifies the inserted or removed child range and updates the holder through expand or
 * collapse.
 */
package com.event.app.adapter

import android.support.v7.widget.RecyclerView
import android.view.ViewGroup
import com.event.app.models.ExpandableGroup
import com.event.app.viewholders.ChildViewHolder
import com.event.app.viewholders.GroupViewHolder

/**
 * Shows each group row followed, while the group is expanded, by its children. Positions given to
 * isGroupExpanded and toggleGroup are flat adapter positions.
 */
abstract class ExpandableRecyclerViewAdapter<GVH : GroupViewHolder, CVH : ChildViewHolder>(
        val groups: List<ExpandableGroup<*>>) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Sized once from groups, so the group count must not change afterwards; every group starts
     * collapsed.
     */
    private val expanded = BooleanArray(groups.size)

    abstract fun onCreateGroupViewHolder(parent: ViewGroup, viewType: Int): GVH

    abstract fun onCreateChildViewHolder(parent: ViewGroup, viewType: Int): CVH

    abstract fun onBindGroupViewHolder(holder: GVH?, flatPosition: Int, group: ExpandableGroup<*>?)

    abstract fun onBindChildViewHolder(holder: CVH?, flatPosition: Int, group: ExpandableGroup<*>?, childIndex: Int)

    /** Group index and child index (-1 for the group row) at a flat position. */
    private fun locate(flatPos: Int): Pair<Int, Int> {
        // Example: group A has 2 children and is expanded, group B has 3 and is collapsed.
        // Position 0 gives (0,-1), 2 gives (0,1) and 3 gives (1,-1), while 4 runs past both groups
        // and throws.
        var p = flatPos
        groups.forEachIndexed { g, group ->
            if (p == 0) return g to -1
            p--
            val n = if (expanded[g]) group.itemCount else 0
            if (p < n) return g to p
            p -= n
        }
        throw IndexOutOfBoundsException("position $flatPos")
    }

    override fun getItemCount(): Int =
        groups.indices.sumOf { 1 + if (expanded[it]) groups[it].itemCount else 0 }

    override fun getItemViewType(position: Int): Int = if (locate(position).second < 0) GROUP else CHILD

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        if (viewType == CHILD) return onCreateChildViewHolder(parent, viewType)
        val holder = onCreateGroupViewHolder(parent, viewType)
        holder.onToggle = { pos -> if (toggleGroup(pos)) holder.expand() else holder.collapse() }
        return holder
    }

    @Suppress("UNCHECKED_CAST")
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val (g, child) = locate(position)
        if (child >= 0) {
            onBindChildViewHolder(holder as CVH, position, groups[g], child)
            return
        }
        val gvh = holder as GVH
        onBindGroupViewHolder(gvh, position, groups[g])
        if (expanded[g]) gvh.expand() else gvh.collapse()
    }

    fun isGroupExpanded(flatPos: Int): Boolean = expanded[locate(flatPos).first]

    /** Expands or collapses the group at [flatPos]; returns whether it is expanded now. */
    fun toggleGroup(flatPos: Int): Boolean {
        val (g, child) = locate(flatPos)
        // For a child row, subtracting the child index and one reaches its group row: flat 2 with
        // child 1 gives group row 0.
        val groupPos = if (child < 0) flatPos else flatPos - child - 1
        val count = groups[g].itemCount
        expanded[g] = !expanded[g]
        if (expanded[g]) notifyItemRangeInserted(groupPos + 1, count)
        else notifyItemRangeRemoved(groupPos + 1, count)
        return expanded[g]
    }

    private companion object {
        const val GROUP = 1
        const val CHILD = 2
    }
}
