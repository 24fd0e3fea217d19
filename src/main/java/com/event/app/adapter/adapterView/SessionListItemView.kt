/*
 * Renders one schedule entry as an agenda row showing its name, start time, duration, location,
 * speaker avatars and attending colours. bind reads the Schedule's start and end milliseconds and
 * looks up its speakers through ScheduleSpeakerDao, then each speaker's User through UserDao. It
 * adds one 50x50 circular image per speaker. After the next layout pass, a one-shot listener
 * stretches the detail block to its measured height times the whole hours, for sessions of two
 * hours or more.
 */
package com.event.app.adapter.adapterView

import android.annotation.SuppressLint
import android.content.Context
import android.os.Build
import android.view.LayoutInflater
import android.view.View
import android.view.ViewTreeObserver
import android.widget.FrameLayout
import android.widget.LinearLayout
import com.event.app.R
import com.event.app.database.dao.ScheduleSpeakerDao
import com.event.app.database.dao.UserDao
import com.event.app.models.Schedule
import com.event.app.utility.Utility
import de.hdodenhof.circleimageview.CircleImageView
import kotlinx.android.synthetic.main.list_item_session_details.view.*
import java.text.SimpleDateFormat

class SessionListItemView(context: Context) : FrameLayout(context) {

    private var scheduleSpeakerDao = ScheduleSpeakerDao()
    /**
     * Formats start times as a 12-hour clock with an AM/PM marker, in the default locale and time
     * zone.
     */
    private val sdf = SimpleDateFormat("hh:mm a")
    var userDao = UserDao()

    init {
        LayoutInflater.from(context).inflate(R.layout.list_item_session_details, this, true)
    }

    @SuppressLint("SetTextI18n")
    fun bind(data: Schedule) {
        // Hides the header and shows the data explicitly, so a view that is reused always shows
        // the session layout.
        layHeader.visibility = View.GONE
        layData.visibility = View.VISIBLE

        txtName.text = data.scheduleName

        txtTime.text = sdf.format(data.startingDate)

        // The duration is in milliseconds. For example, 9:00 to 10:30 gives 5,400,000 ms, which is
        // 90 elapsed minutes and 1 hour, shown as "1h 30m" after the % 60 below.
        val difference = data.endingDate - data.startingDate

        val secondsInMilli: Long = 1000
        val minutesInMilli = secondsInMilli * 60
        val hoursInMilli = minutesInMilli * 60

        val elapsedMinutes = difference / minutesInMilli

        // Whole hours wrap at 24, so a 25-hour span shows "1h". A span under one hour shows
        // minutes only, and a negative span falls to the minutes-only branch.
        val elapsedHours = difference / hoursInMilli % 24
        val elapsedMin = elapsedMinutes % 60

        if (elapsedHours > 0) {
            txtTimeRemaining.text = elapsedHours.toString() + "h " + elapsedMin + "m"
        } else {
            txtTimeRemaining.text = elapsedMin.toString() + "m"
        }

        // Clears the avatars from the previous bind, so a recycled row does not gather extra
        // images.
        laySpeakerImages.removeAllViews()

        scheduleSpeakerDao.findByScheduleId(data.id).forEach {
            val user = userDao.getUserById(it.speakerId)
            val img = CircleImageView(context)
            img.layoutParams = LinearLayout.LayoutParams(50, 50)

            // The shared loader has no memory cache, so each image is fetched again on every bind.
            val picasso = Utility.getPicasso(context)

            // With an empty image URL the circle is left blank but still added, keeping one slot
            // per speaker.
            if (!user.speakerImage.isEmpty()) {
                picasso.load(user.speakerImage).into(img)
            }

            laySpeakerImages.addView(img)
        }


        txtLocation.text = data.section + "." + data.floorNo + "Floor"

        if (data.isAttending == 1) {
            layDetail.setBackgroundColor(resources.getColor(R.color.agendalist_bg_secondary_color))
            txtName.setTextColor(resources.getColor(R.color.agendalist_secondary_text_color))
            txtLocation.setTextColor(resources.getColor(R.color.agendalist_secondary_text_color))
        } else {
            layDetail.setBackgroundColor(resources.getColor(R.color.agendalist_bg_primary_color))
            txtName.setTextColor(resources.getColor(R.color.agendalist_primary_text_color))
            txtLocation.setTextColor(resources.getColor(R.color.agendalist_subtitle_text_color))
        }

        // Resets the detail block to wrap its content before measuring, so a height stretched for
        // an earlier, longer session does not carry over.
        val params = LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT)
        params.setMargins(10, 0, 0, 0)
        layDetail.layoutParams = params
        root.viewTreeObserver.addOnGlobalLayoutListener(
            object : ViewTreeObserver.OnGlobalLayoutListener {

                override fun onGlobalLayout() {
                    // Run only once: remove the listener, using the older call below API 16
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                        root.getViewTreeObserver().removeGlobalOnLayoutListener(this)
                    } else {
                        root.getViewTreeObserver().removeOnGlobalLayoutListener(this)
                    }

                    val height = layDetail.measuredHeight

                    // For example, a measured height of 120 px and a 3-hour session give 360 px.
                    // Below two hours, the wrapped height set before layout stays.
                    val params = LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, (height * elapsedHours).toInt())
                    params.setMargins(10, 0, 0, 0)

                    if (elapsedHours >= 2) {
                        layDetail.layoutParams = params
                    }
                }
            }

        )
    }
}
