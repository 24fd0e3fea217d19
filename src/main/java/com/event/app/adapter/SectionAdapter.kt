/*
 * Shows one floor's sections in a RecyclerView and keeps at most one of them marked as selected.
 * setItem clears every section's hasSelected flag and stamps each with the floor number before
 * replacing the shared items list. Each row is tagged with its position, and its click callback
 * turns that position back into the selected section, redraws the list and forwards the section's
 * sId. setOnItemClickListener must be called before any row is clicked, because the listener is
 * lateinit.
 */
package com.event.app.adapter

import android.content.Context
import android.view.ViewGroup
import com.event.app.adapter.adapterView.SectionItemView
import com.event.app.listeners.ItemClickListener
import com.event.app.models.Section

class SectionAdapter(var context: Context) : RecyclerViewAdapterBase<Section, SectionItemView>() {

    private lateinit var itemClickListener:ItemClickListener

    /**
     * Changes the passed Section objects themselves, so floornumber 3 leaves floorNo "3" on every
     * section in data and wipes any earlier selection.
     */
    fun setItem(data: List<Section>,floornumber:Int) {
        items.clear()
        for (section in data) {
            section.hasSelected = false
            section.floorNo=floornumber.toString()
        }
        items.addAll(data)
        notifyDataSetChanged()
    }

    override fun onCreateItemView(parent: ViewGroup, viewType: Int): SectionItemView {
        val view = SectionItemView(context)
        view.layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        return view
    }

    override fun onBindViewHolder(holder: ViewWrapper<SectionItemView>, position: Int) {
        val data = items[position]

        val itemView = holder.view
        // The callback below casts the value it receives to Int and uses it as the index into
        // items.
        itemView.tag = position
        itemView.bind(data)

        itemView.setOnItemClickListener (object:ItemClickListener{
            override fun onClick(objects: Any, action: Int) {
                // Clearing every flag first keeps only one section selected, and the full redraw
                // removes the old highlight.
                for (section in items) {
                    section.hasSelected = false
                }
                val position = objects as Int
                items[position].hasSelected = true
                notifyDataSetChanged()
                itemClickListener.onClick(items[position].sId,action)
            }

        })
    }

    override fun getItemId(position: Int): Long {
        return position.toLong()
    }

    fun setOnItemClickListener(itemClickListener: ItemClickListener){
        this.itemClickListener=itemClickListener
    }
}
