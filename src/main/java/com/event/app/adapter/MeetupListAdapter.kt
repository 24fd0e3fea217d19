/*
 * Lists the Meetup records for one day, read from MeetupDao. findData takes any timestamp and
 * finds the local midnight that starts its day and the one that follows. It passes both bounds to
 * findByDate, replaces the rows and then calls onListComplete. A row tap passes the bound Meetup,
 * kept as the view's tag, to itemClickListener with action 0. setItem replaces the rows directly,
 * without the DAO.
 */
package com.event.app.adapter

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import com.event.app.R
import com.event.app.adapter.adapterView.MeetupListItemView
import com.event.app.database.dao.MeetupDao
import com.event.app.listeners.ItemClickListener
import com.event.app.listeners.OnListCompleteListener
import com.event.app.models.Meetup
import java.util.Calendar

class MeetupListAdapter(var context: Context): RecyclerViewAdapterBase<Meetup, MeetupListItemView>() {

    var meetupDao = MeetupDao()

    private lateinit var itemClickListener: ItemClickListener

    var onListComplete: OnListCompleteListener? = null

    fun setItem(data: MutableList<Meetup>) {
        items.clear()
        items.addAll(data)
        notifyDataSetChanged()
    }

    override fun onCreateItemView(parent: ViewGroup, viewType: Int): MeetupListItemView {
        val v: MeetupListItemView = MeetupListItemView(context)
        v.layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        return v
    }

    override fun onBindViewHolder(holder: ViewWrapper<MeetupListItemView>, position: Int) {
        val meetup = items[position]
        val itemView = holder.view
        // The tag holds the Meetup itself, so the click handler hands on the object rather than a
        // position.
        itemView.tag = meetup
        itemView.bind(meetup)

        itemView.findViewById<LinearLayout>(R.id.root).setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                if (itemClickListener != null) {
                    // Action 0 marks a plain row tap.
                    itemClickListener.onClick(itemView.tag, 0)
                }
            }
        })
    }

    fun setOnItemClickListener(itemClickListener: ItemClickListener) {
        this.itemClickListener = itemClickListener
    }

    override fun getItemId(position: Int): Long {
        return position.toLong()
    }

    fun findData(dateTime: Long) {
        items.clear()

        // Fields are cleared down to the millisecond, so a time of 15:40:12.345 becomes
        // 00:00:00.000 of the same local day.
        val cal: Calendar = Calendar.getInstance()
        cal.timeInMillis = dateTime
        cal.set(Calendar.AM_PM, Calendar.AM)
        cal.set(Calendar.HOUR_OF_DAY, 0)
        cal.set(Calendar.MINUTE, 0)
        cal.set(Calendar.SECOND, 0)
        cal.set(Calendar.MILLISECOND, 0)
        val time = cal.timeInMillis

        // Adding one DATE rather than a fixed 24 hours keeps the upper bound at the next midnight
        // even on days with a daylight-saving shift.
        cal.add(Calendar.DATE, 1)
        val nextTime = cal.timeInMillis

        val list: MutableList<Meetup> = meetupDao.findByDate(time, nextTime)

        items.addAll(list)
        notifyDataSetChanged()

        // Fires only after items is refilled and notified, so the listener sees the new count.
        onListComplete?.onListComplete()
    }

    fun setOnListCompleteListener(onListComplete: OnListCompleteListener) {
        this.onListComplete = onListComplete
    }
}
