/*
 * Fills one meetup row with a title naming the other person, the time, two round avatars, the
 * location, and colors that depend on status. The title wording also depends on status. The first
 * avatar is the signed-in user and the second is the other party. The current user's id is read
 * from SharedPreference under PREF_ID, defaulting to 0. That id both phrases pending requests and
 * loads the user through UserDao. Avatars come from the Picasso instance returned by Utility.
 */
package com.event.app.adapter.adapterView

import android.content.Context
import android.util.Log
import android.view.LayoutInflater
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import com.event.app.R
import com.event.app.database.dao.UserDao
import com.event.app.models.Meetup
import com.event.app.utility.SharedPreference
import com.event.app.utility.Utility
import com.event.app.utility.PREF_ID
import com.event.app.utility.STATUS_ACCEPTED
import com.event.app.utility.STATUS_PENDING
import de.hdodenhof.circleimageview.CircleImageView
import java.text.SimpleDateFormat

class MeetupListItemView(context: Context) : FrameLayout(context) {

    var userDao: UserDao
    var gPref: SharedPreference = SharedPreference

    /**
     * Shows only the clock time in 12-hour form with an AM/PM marker, in the default locale. For
     * example, 14:05 becomes 02:05 PM.
     */
    private val sdf = SimpleDateFormat("hh:mm a")

    init {
        LayoutInflater.from(context).inflate(R.layout.list_item_meetup, this, true)
        userDao = UserDao()
    }

    fun bind(data: Meetup) {

        // A pending meetup whose from differs from the current user's id is an incoming request;
        // otherwise the user sent it. Any other status uses the meetup_with text.
        if(data.status == STATUS_PENDING){
            Log.e("IDs : ", "From id : " + data.from + " Pref Id : " + gPref.getSharedPreferenceInt(context,PREF_ID,0))
            if(data.from != gPref.getSharedPreferenceInt(context,PREF_ID,0)){
                findViewById<TextView>(R.id.txtName).text = context.getString(R.string.meetup_request, data.fName + " " + data.lName)
            }else{
                findViewById<TextView>(R.id.txtName).text = context.getString(R.string.meetup_to_request, data.fName + " " + data.lName)
            }
        }else {
            findViewById<TextView>(R.id.txtName).text = context.getString(R.string.meetup_with, data.fName + " " + data.lName)
        }

        findViewById<TextView>(R.id.txtTime).text = sdf.format(data.meetupTime)

        // Cleared first so a recycled row holds exactly the two avatars added below, not ones from
        // earlier binds.
        findViewById<LinearLayout>(R.id.laySpeakerImages).removeAllViews()
        // The shared loader keeps loaded images out of memory.
        val picasso = Utility.getPicasso(context)
        // Loads the signed-in user so their own avatar comes first, before the other party's.
        val mUser = userDao.getUserById(gPref.getSharedPreferenceInt(context,PREF_ID,0))
        val userImage = CircleImageView(context)
        // LayoutParams takes raw pixels, so each avatar is 50 by 50 pixels, not dp.
        userImage.layoutParams = LinearLayout.LayoutParams(50, 50)
        if(mUser.userImage.isNotEmpty()) {
            picasso.load(mUser.userImage).into(userImage)
        }else {
            // An empty image string falls back to the avtar drawable instead of going to Picasso.
            userImage.setImageDrawable(resources.getDrawable(R.drawable.avtar))
        }
        findViewById<LinearLayout>(R.id.laySpeakerImages).addView(userImage)

        val userImageOther = CircleImageView(context)
        userImageOther.layoutParams = LinearLayout.LayoutParams(50, 50)

        if(data.userImage.isNotEmpty()) {
            picasso.load(data.userImage).into(userImageOther)
        }else {
            userImageOther.setImageDrawable(resources.getDrawable(R.drawable.avtar))
        }
        findViewById<LinearLayout>(R.id.laySpeakerImages).addView(userImageOther)
        // Joins section and floor with a dot and a fixed suffix. For example, section Hall and
        // floor 4 give Hall.4th Floor.
        findViewById<TextView>(R.id.txtLocation).text = "${data.sectionName}.${data.floorNumber}th Floor"

        // Accepted meetups use the agenda list background and text colors. Pending and every other
        // status use colorPrimaryDark with the secondary text color.
        if(data.status == STATUS_ACCEPTED){
            findViewById<LinearLayout>(R.id.layDetail).setBackgroundColor(resources.getColor(R.color.agendalist_bg_primary_color))
            findViewById<TextView>(R.id.txtName).setTextColor(resources.getColor(R.color.agendalist_primary_text_color))
            findViewById<TextView>(R.id.txtLocation).setTextColor(resources.getColor(R.color.agendalist_subtitle_text_color))
        }else{
            findViewById<LinearLayout>(R.id.layDetail).setBackgroundColor(resources.getColor(R.color.colorPrimaryDark))
            findViewById<TextView>(R.id.txtName).setTextColor(resources.getColor(R.color.agendalist_secondary_text_color))
            findViewById<TextView>(R.id.txtLocation).setTextColor(resources.getColor(R.color.agendalist_secondary_text_color))
        }
    }
}
