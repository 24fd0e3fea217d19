/*
 * Fills a schedule row with its name, start time, a highlighted AM or PM label and one round
 * avatar per speaker, and opens the detail screen when the row is tapped. bind reads the start
 * time through a Calendar, asks ScheduleSpeakerDao for the schedule's speakers and UserDao for
 * each speaker's user, and builds the avatar views while binding. Rows are reused for other
 * schedules, so bind resets every view it fills.
 */
package com.event.app.viewholders

import android.content.Intent
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView

import com.event.app.R
import com.event.app.activity.AgendaDetailActivity
import com.event.app.custom.ConnectorLineDrawer
import com.event.app.database.dao.ScheduleSpeakerDao
import com.event.app.database.dao.UserDao
import com.event.app.models.Schedule
import com.event.app.utility.timeFormat
import com.event.app.utility.Utility

import de.hdodenhof.circleimageview.CircleImageView

import java.text.SimpleDateFormat
import java.util.Calendar

import org.jetbrains.anko.textColor
import org.jetbrains.anko.sdk25.coroutines.onClick

class SessionViewHolder(itemView: View) : ChildViewHolder(itemView) {
    lateinit var connector: ConnectorLineDrawer
    private val txtSpeakerName: TextView = itemView.findViewById(R.id.txtSpeakerName)
    private val txtTime: TextView = itemView.findViewById(R.id.txtTime)
    private val txtAm: TextView = itemView.findViewById(R.id.txtAm)
    private val txtPm: TextView = itemView.findViewById(R.id.txtPm)
    private val laySpeaker: LinearLayout = itemView.findViewById(R.id.laySpeaker)
    private val root: LinearLayout = itemView.findViewById(R.id.root)
    private var scheduleSpeakerDao = ScheduleSpeakerDao()
    private val sdf = SimpleDateFormat("hh:mm a")
    var userDao = UserDao()

    fun bind(data: Schedule) {
        val context = itemView.context

        // A new drawer is made on each bind. Reading connector before the first bind throws
        // UninitializedPropertyAccessException.
        connector = ConnectorLineDrawer(context)

        txtSpeakerName.text = data.scheduleName
        val calendar = Calendar.getInstance()
        // startingDate is taken as epoch milliseconds. Calendar uses the device time zone, so the
        // AM/PM choice below follows local time. For example, 13:30 local gives PM.
        calendar.timeInMillis = data.startingDate
        txtTime.text = timeFormat.format(calendar.timeInMillis)
        // Highlight whichever of the AM/PM labels matches the start time
        if (calendar.get(Calendar.AM_PM) == Calendar.AM) {
            txtAm.textColor = context.resources.getColor(R.color.dark_purple)
            txtPm.textColor = context.resources.getColor(R.color.gray)

        } else {
            txtPm.textColor = context.resources.getColor(R.color.dark_purple)
            txtAm.textColor = context.resources.getColor(R.color.gray)

        }
        // Clears the avatars left by the schedule this row showed before. Without it, each rebind
        // would add to them.
        laySpeaker.removeAllViews()

        // Both DAO lookups run inside the loop while the row binds, one user query per speaker.
        for (speaker in scheduleSpeakerDao.findByScheduleId(data.id)) {
            val user = userDao.getUserById(speaker.speakerId)
            val imageView =CircleImageView(itemView.context)
            // 50 by 50 is in raw pixels, not dp, so avatars look smaller on denser screens.
            imageView.layoutParams = LinearLayout.LayoutParams(50, 50)
            // The shared loader has no memory cache, so every bind decodes each avatar again
            // instead of reusing an in-memory bitmap.
            val picasso = Utility.getPicasso(itemView.context)

            // When the image path is empty, nothing is loaded and the avatar stays blank.
            if (user.speakerImage.isNotEmpty()) {
                picasso.load(user.speakerImage).into(imageView)
            }
            laySpeaker.addView(imageView)

        }
        root.onClick {
            // Each bind replaces the listener, so the click opens the schedule bound last.
            itemView.context.startActivity(Intent(itemView.context, AgendaDetailActivity::class.java).putExtra("schedule", data))
        }
    }

}
