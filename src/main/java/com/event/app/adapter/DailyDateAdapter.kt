/*
 * Drives an expandable list in which each DailyDate is a group row showing its title as a date and
 * its items are child rows bound as sessions. Group rows inflate list_item_date and child rows
 * list_item_session, not attached to the parent so the RecyclerView can add them itself.
 */
package com.event.app.adapter

import android.view.LayoutInflater
import android.view.ViewGroup
import com.event.app.R
import com.event.app.models.DailyDate
import com.event.app.models.ExpandableGroup
import com.event.app.viewholders.DailyDateViewHolder
import com.event.app.viewholders.SessionViewHolder

class DailyDateAdapter(groups: List<DailyDate>) :
        ExpandableRecyclerViewAdapter<DailyDateViewHolder, SessionViewHolder>(groups) {

    override fun onCreateGroupViewHolder(parent: ViewGroup, viewType: Int): DailyDateViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        val view = inflater.inflate(R.layout.list_item_date, parent, false)
        return DailyDateViewHolder(view)
    }

    override fun onCreateChildViewHolder(parent: ViewGroup, viewType: Int): SessionViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        val view = inflater.inflate(R.layout.list_item_session, parent, false)
        return SessionViewHolder(view)
    }

    override fun onBindChildViewHolder(holder: SessionViewHolder?, flatPosition: Int, group: ExpandableGroup<*>?, childIndex: Int) {
        // Casts the group to DailyDate, so every group passed to this adapter must be one;
        // childIndex indexes that group's own items, not the flat list position.
        val schedule = (group as DailyDate).items[childIndex]
        holder?.bind(schedule)
    }

    override fun onBindGroupViewHolder(holder: DailyDateViewHolder?, flatPosition: Int, group: ExpandableGroup<*>?) {
        // The signature allows null for both; if either is null the row is left unbound.
        if (holder != null && group != null) {
            holder.setDate(group.title)
        }
    }
}
