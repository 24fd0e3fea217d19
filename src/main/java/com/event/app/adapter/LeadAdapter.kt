/*
 * Lists LeadNeed records loaded through LeadNeedDao, with a checkbox on each row whose state is
 * written back to the database as soon as it changes. setItem reloads every record from the DAO,
 * while setSearchItems and setFilterData replace the shown rows with a caller-supplied subset
 * without touching the database. The selection count and selection list both come from a fresh DAO
 * query, not from the rows in memory.
 */
package com.event.app.adapter

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.LinearLayout
import com.event.app.R
import com.event.app.adapter.adapterView.LeadItemView
import com.event.app.database.dao.LeadNeedDao
import com.event.app.listeners.ItemClickListener
import com.event.app.models.LeadNeed
import com.event.app.utility.ITEM_CHECK

class LeadAdapter(context: Context) : RecyclerViewAdapterBase<LeadNeed, LeadItemView>() {

    private lateinit var itemClickListener: ItemClickListener
    var context = context
    private val selectedLeadNeedList: ArrayList<LeadNeed> = ArrayList()
    var leadNeedDao = LeadNeedDao()
    var searchList: MutableList<LeadNeed> = mutableListOf()


    fun setItem() {
        selectedLeadNeedList.clear()
        selectedLeadNeedList.addAll(leadNeedDao.getSelected())
        items.clear()
        items.addAll(leadNeedDao.queryForAll())
        notifyDataSetChanged()
    }

    override fun onCreateItemView(parent: ViewGroup, viewType: Int) = LeadItemView(context).apply {
        layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
    }

    override fun getItemId(position: Int): Long {
        return position.toLong()
    }


    override fun onBindViewHolder(holder: ViewWrapper<LeadItemView>, position: Int) {

        val lead = items[position]
        val view = holder.view
        view.setTag(lead)
        view.bind(lead)
        // Reads the tag at tap time, so a recycled row reports the lead bound to it now; action
        // code 0 marks a plain row tap.
        view.findViewById<LinearLayout>(R.id.root).setOnClickListener(View.OnClickListener { itemClickListener.onClick(view.getTag(), 0) })
        // Persist the checked state and notify the listener with action code 4
        view.findViewById<CheckBox>(R.id.chkLead).setOnCheckedChangeListener({ _, isChecked ->
            val leadNeed = view.tag as LeadNeed
            // The lead comes from the tag rather than the captured value, so the record changed is
            // the one currently bound.
            leadNeed.isSelected = isChecked
            // Each toggle is saved at once, so the next countSelectedItems or selectedItems call
            // already sees it.
            leadNeedDao.update(leadNeed)
            itemClickListener.onClick(view.getTag(), ITEM_CHECK)
        })
    }


    fun setOnItemClickListener(itemClickListener: ItemClickListener) {
        this.itemClickListener = itemClickListener
    }

    /**
     * Queries the DAO on every call, so selections on rows hidden by a search or filter are
     * counted too.
     */
    fun countSelectedItems(): Int = leadNeedDao.getSelected().size

    fun selectedItems(): List<LeadNeed> = leadNeedDao.getSelected()


    /**
     * Keeps leads whose name contains the query, ignoring case; query "net" keeps both "Network"
     * and "Internet".
     */
    fun setSearchItems(s: String, allItems: List<LeadNeed>) {
        searchList.clear()
        for (leadNeed: LeadNeed in allItems) {
            if (leadNeed.name.contains(s, true)) {
                searchList.add(leadNeed)
            }
        }
        items.clear()
        items.addAll(searchList)
        notifyDataSetChanged()
    }

    /**
     * Shows the given list as it is; nothing is re-read from the DAO.
     */
    fun setFilterData(leadNeedByFilter: List<LeadNeed>) {
        items.clear()
        items.addAll(leadNeedByFilter)
        notifyDataSetChanged()
    }
}
