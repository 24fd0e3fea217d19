/*
 * Shows meetup request slots as a single-choice picker. Binding stores each row's position as its
 * tag. A row click clears hasSelected on every request, marks the clicked one, redraws the list
 * and passes that request's mTime to the OnSlotListener. find replaces all rows at once.
 * setOnSlotListener has to be called before any row is clicked.
 */
package com.event.app.adapter

import android.content.Context
import android.view.ViewGroup
import com.event.app.adapter.adapterView.MeetupRequestItemView
import com.event.app.listeners.ItemClickListener
import com.event.app.models.MeetupRequest

class MeetUpRequestAdapter(var context: Context): RecyclerViewAdapterBase<MeetupRequest, MeetupRequestItemView>() {

    private lateinit var itemClickListener: ItemClickListener

    private var onSlotListener : OnSlotListener? = null

    /**
     * Receives the time of the slot the user picked.
     */
    interface OnSlotListener {
        fun onSlotSelect(dateTime: Long)
    }

    fun find(list: ArrayList<MeetupRequest>) {
        items.clear()
        items.addAll(list)
        notifyDataSetChanged()
    }

    override fun onCreateItemView(parent: ViewGroup, viewType: Int): MeetupRequestItemView {
        val v = MeetupRequestItemView(context)
        v.layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        return v
    }

    override fun onBindViewHolder(holder: ViewWrapper<MeetupRequestItemView>, position: Int) {
        val meetupRequest = items[position]
        val itemView = holder.view
        // The click handler below casts its argument to Int and uses it as an index into items.
        itemView.tag = position
        itemView.bind(meetupRequest)
        itemView.setOnItemClickListener(object : ItemClickListener {
            override fun onClick(objects: Any, action: Int) {
                // Clearing every flag first keeps at most one request selected: clicking row 2
                // after row 0 leaves only row 2 marked.
                for (request in items) {
                    request.hasSelected = false
                }

                val clickedPosition: Int = objects as Int
                items[clickedPosition].hasSelected = true
                // A full refresh is used because the row that was selected before can be anywhere
                // in the list.
                notifyDataSetChanged()

                onSlotListener!!.onSlotSelect(items[clickedPosition].mTime)
            }
        })

    }

    fun setOnItemClickListener(itemClickListener: ItemClickListener) {
        this.itemClickListener = itemClickListener
    }

    fun setOnSlotListener(onSlotListener: OnSlotListener) {
        this.onSlotListener = onSlotListener
    }

    /**
     * Ids are positions, so they stop matching the same request once the list is replaced.
     */
    override fun getItemId(position: Int): Long {
        return position.toLong()
    }
}
