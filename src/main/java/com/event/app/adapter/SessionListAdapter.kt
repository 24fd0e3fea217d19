/*
 * Lists schedules in a RecyclerView, taking them either from a list the caller supplies or from
 * SchedulesDao for one calendar day. When an entry's attendance changes or the entry is removed,
 * the same change is written to the DAO. findData builds a one-day window, queries the DAO, fires
 * the optional OnListCompleteListener and redraws. Row clicks pass the bound Schedule, kept in the
 * view's tag, to the lateinit ItemClickListener, so setOnItemClickListener must be called before
 * rows are clicked.
 */
package com.event.app.adapter

import android.content.Context
import android.util.Log
import android.view.ViewGroup
import android.widget.LinearLayout
import com.event.app.R
import com.event.app.adapter.adapterView.SessionListItemView
import com.event.app.database.dao.SchedulesDao
import com.event.app.listeners.ItemClickListener
import com.event.app.listeners.OnListCompleteListener
import com.event.app.models.Schedule
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

class SessionListAdapter(var context: Context) : RecyclerViewAdapterBase<Schedule, SessionListItemView>() {

    private lateinit var itemClickListener: ItemClickListener
    private var scheduleDao:SchedulesDao
    private var onListComplete: OnListCompleteListener?=null

    /**
     * Used only to format the window bounds for the log line in findData.
     */
    private val sdf = SimpleDateFormat("dd-MM-yyyy HH:mm:ss", Locale.CANADA)
    init {
        scheduleDao= SchedulesDao()
    }

    fun setItem(data: List<Schedule>) {
        items.clear()
        items.addAll(data)
        notifyDataSetChanged()
    }

    /**
     * Truncates dateTime to local midnight and adds one day. For example, 14:30 on the 31st gives
     * a start at 00:00:00.000 on the 31st and an end at 00:00 on the 1st of the next month,
     * because Calendar.add rolls over the month.
     */
    fun findData(dateTime: Long){
        items.clear()
        val calendar = Calendar.getInstance()
        calendar.timeInMillis = dateTime
        calendar.set(Calendar.AM_PM, Calendar.AM)
        calendar.set(Calendar.HOUR_OF_DAY, 0)
        calendar.set(Calendar.MINUTE, 0)
        calendar.set(Calendar.SECOND, 0)
        calendar.set(Calendar.MILLISECOND, 0)
        val startDate = calendar.timeInMillis
        calendar.add(Calendar.DATE, +1)
        val endDate = calendar.timeInMillis

        Log.e("date", "startDate = " + sdf.format(startDate) + " and endDate = " + sdf.format(endDate));

        val result=scheduleDao.findByDate(startDate,endDate)
        items.addAll(result)
        // The listener runs after items is refilled but before the redraw is requested.
        onListComplete?.onListComplete()
        notifyDataSetChanged()
    }

    override fun onCreateItemView(parent: ViewGroup, viewType: Int): SessionListItemView {
        val view = SessionListItemView(context)
        view.layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        return view
    }

    override fun onBindViewHolder(holder: ViewWrapper<SessionListItemView>, position: Int) {
        val data = items[position]

        val itemView = holder.view
        // The tag holds the Schedule itself, and the click handler hands it on as the clicked
        // object.
        itemView.tag = data
        itemView.bind(data)

        itemView.findViewById<LinearLayout>(R.id.root).setOnClickListener {
            if (itemClickListener!=null){
                itemClickListener.onClick(itemView.tag,0)
            }
        }
    }

    override fun getItemId(position: Int): Long {
        return position.toLong()
    }

    fun setOnItemClickListener(itemClickListener: ItemClickListener){
        this.itemClickListener=itemClickListener
    }

    fun setOnListCompleteListener(onListComplete: OnListCompleteListener){
        this.onListComplete=onListComplete
    }

    /**
     * Copies the attendance fields into every item with the same id and writes the passed schedule
     * to the DAO once per match. If nothing matches, nothing is written, but the list is still
     * redrawn.
     */
    fun setSelected(schedule: Schedule){
        for (item:Schedule in items){
            if (item.id==schedule.id){
                item.isAttending=schedule.isAttending
                item.totalAttendees=schedule.totalAttendees
                scheduleDao.update(schedule)
            }
        }
        notifyDataSetChanged()
    }

    /**
     * Drops every item whose id matches and calls delete once for each one dropped.
     */
    fun removeSchedule(schedule: Schedule){
        // Remove through the iterator so the list is not modified while it is being iterated
        val iterator = items.iterator()
        while (iterator.hasNext()){
            val item:Schedule = iterator.next()
            if (item.id==schedule.id){
                iterator.remove()
                scheduleDao.delete(schedule)
            }
        }
        notifyDataSetChanged()
    }

}
