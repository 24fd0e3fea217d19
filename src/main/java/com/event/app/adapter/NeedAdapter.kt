/*
 * Shows LeadNeed rows with a checkbox whose state is saved through LeadNeedDao. setItem reloads
 * every need from the DAO, along with the currently selected ones. Ticking a box sets isSelected
 * on the need bound to that row, writes it back and reports it to itemClickListener with
 * ITEM_CHECK. A row tap reports with action 0 instead. Selection counts and lists are read from
 * the DAO on each call. setSearchItems and setFilterData only change the rows shown, not what is
 * stored. itemClickListener has to be set before any tap or check.
 */
package com.event.app.adapter

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.CompoundButton
import android.widget.LinearLayout
import com.event.app.R
import com.event.app.adapter.adapterView.NeedItemView
import com.event.app.database.dao.LeadNeedDao
import com.event.app.listeners.ItemClickListener
import com.event.app.models.LeadNeed
import com.event.app.utility.ITEM_CHECK

class NeedAdapter(var context: Context): RecyclerViewAdapterBase<LeadNeed, NeedItemView>() {

    private lateinit var itemClickListener: ItemClickListener

    /**
     * Holds the selected needs taken from the DAO when setItem runs.
     */
    private var selectedLeadNeedList: ArrayList<LeadNeed> = arrayListOf()

    /**
     * Holds the last search result; items receives a copy of it.
     */
    var searchList: MutableList<LeadNeed> = mutableListOf()

    var leadNeedDao: LeadNeedDao = LeadNeedDao()

    fun setItem() {
        selectedLeadNeedList.clear()
        selectedLeadNeedList.addAll(leadNeedDao.getSelected())
        items.clear()
        items.addAll(leadNeedDao.queryForAll())
        notifyDataSetChanged()
    }

    override fun onCreateItemView(parent: ViewGroup, viewType: Int): NeedItemView {
        val v: NeedItemView = NeedItemView(context)
        v.layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        return v
    }

    override fun onBindViewHolder(holder: ViewWrapper<NeedItemView>, position: Int) {
        val lead = items[position]

        val itemView = holder.view

        itemView.tag = lead
        itemView.bind(lead)

        itemView.findViewById<LinearLayout>(R.id.root).setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                itemClickListener.onClick(itemView.tag, 0)
            }
        })

        val chkLead = itemView.findViewById<CheckBox>(R.id.chkLead)
        chkLead.setOnCheckedChangeListener(object : CompoundButton.OnCheckedChangeListener {
            override fun onCheckedChanged(button: CompoundButton?, isChecked: Boolean) {
                // The tag is read when the event fires, so the change goes to the need bound to
                // this recycled view at that moment.
                val leadNeed = itemView.tag as LeadNeed
                leadNeed.isSelected = isChecked
                // Saving at once lets countSelectedItems and selectedItems, which ask the DAO,
                // include this change.
                leadNeedDao.update(leadNeed)
                itemClickListener.onClick(itemView.tag, ITEM_CHECK)
            }
        })
    }

    fun setOnItemClickListener(itemClickListener: ItemClickListener) {
        this.itemClickListener = itemClickListener
    }

    override fun getItemId(position: Int): Long {
        return position.toLong()
    }

    /**
     * Queries the DAO each time rather than counting rows, so hidden selected needs are counted
     * too.
     */
    fun countSelectedItems(): Int {
        return leadNeedDao.getSelected().size
    }

    fun selectedItems(): MutableList<LeadNeed> {
        return leadNeedDao.getSelected()
    }

    fun setSearchItems(s: String, allItems: MutableList<LeadNeed>) {

        searchList.clear()

        for (lead in allItems) {
            // Matching ignores case and looks for a substring: "tea" matches "Team lunch", and an
            // empty query matches every need.
            if (lead.name.contains(s, true)) {
                searchList.add(lead)
            }
        }

        items.clear()
        items.addAll(searchList)
        notifyDataSetChanged()
    }

    /**
     * Shows the given list as is; searchList is left unchanged.
     */
    fun setFilterData(leadNeedByFilter: List<LeadNeed>) {
        items.clear()
        items.addAll(leadNeedByFilter)
        notifyDataSetChanged()

    }

}
