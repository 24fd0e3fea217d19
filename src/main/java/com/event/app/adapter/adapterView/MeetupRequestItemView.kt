/*
 * Renders one meetup time-slot row. It shows either a free slot the user can select or, once a
 * request exists, the meetup's details with both participants' avatars. The adapter creates the
 * view, calls setOnItemClickListener, sets the view's tag to an Int position and then calls bind
 * for each item. bind hides both sections first, so a reused view keeps nothing from its previous
 * item.
 */
package com.event.app.adapter.adapterView

import android.content.Context
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.LinearLayout
import com.event.app.R
import com.event.app.database.dao.UserDao
import com.event.app.listeners.ItemClickListener
import com.event.app.models.MeetupRequest
import com.event.app.utility.SharedPreference
import com.event.app.utility.Utility
import com.event.app.utility.PREF_ID
import com.event.app.utility.STATUS_PENDING
import de.hdodenhof.circleimageview.CircleImageView
import kotlinx.android.synthetic.main.meetup_request_time_row.view.*
import java.text.SimpleDateFormat

class MeetupRequestItemView(context: Context) : FrameLayout(context) {
    /**
     * 12-hour clock with an AM/PM marker, so 14:05 shows as "02:05 PM".
     */
    private val sdf = SimpleDateFormat("hh:mm a")

    init {
        LayoutInflater.from(context).inflate(R.layout.meetup_request_time_row, this, true)
    }

    private var itemClickListener: ItemClickListener? = null
    var userDao = UserDao()
    var gPref = SharedPreference

    fun bind(data: MeetupRequest) {
        txtTime.text = sdf.format(data.mTime)
        // Both sections start hidden, and only the branch below that matches this item turns one
        // back on.
        txtSelect.visibility = View.GONE
        layDetail.visibility = View.GONE
        if (data.hasRequested) {
            layDetail.visibility = View.VISIBLE
            if (data.meetup.status == STATUS_PENDING) {
                Log.e("IDs : " , "From id : "+data.meetup.from +" Pref Id : "+ gPref.getSharedPreferenceInt(context, PREF_ID, 0))
                // The stored user id defaults to 0 when absent. If the meetup's sender differs
                // from it, the request came from the other participant; otherwise the current user
                // sent it.
                if (data.meetup.from != gPref.getSharedPreferenceInt(context, PREF_ID, 0)) {
                    txtName.text = context.getString(R.string.meetup_request, data.meetup.fName + " " + data.meetup.lName)
                } else {
                    txtName.text = context.getString(R.string.meetup_to_request, data.meetup.fName + " " + data.meetup.lName)
                }
            } else {
                txtName.text = context.getString(R.string.meetup_with, data.meetup.fName + " " + data.meetup.lName)
            }
            // Replaces the slot time set above with the agreed meetup time.
            txtTime.text = sdf.format(data.meetup.meetupTime)
            // For example, section "A" on floor 3 reads "A.3th Floor".
            txtLocation.text = data.meetup.sectionName + "." + data.meetup.floorNumber + "th Floor"
            // Cleared so that a rebind does not stack more avatars onto those from an earlier
            // item.
            laySpeakerImages.removeAllViews()

            // The shared loader has no memory cache, so every image load goes to its source.
            val loader = Utility.getPicasso(context)

            // Current user's avatar first, then the other participant's
            val from = userDao.getUserById(gPref.getSharedPreferenceInt(context, PREF_ID, 0))
            val userImage = CircleImageView(context)
            // These sizes are raw pixels, not density-scaled.
            userImage.layoutParams = LinearLayout.LayoutParams(50, 50)

            if (from.userImage.isNotEmpty()) {
                loader.load(from.userImage).into(userImage)
            } else {
                // An empty image URL falls back to the bundled placeholder avatar, and the same
                // holds for the other participant below.
                userImage.setImageDrawable(resources.getDrawable(R.drawable.avtar))
            }

            laySpeakerImages.addView(userImage)

            val userImageOther = CircleImageView(context)
            userImageOther.layoutParams = LinearLayout.LayoutParams(50, 50)

            if (data.meetup.userImage.isNotEmpty()) {
                loader.load(data.meetup.userImage).into(userImageOther)
            } else {
                userImageOther.setImageDrawable(resources.getDrawable(R.drawable.avtar))
            }

            laySpeakerImages.addView(userImageOther)

        } else {
            txtSelect.visibility = View.VISIBLE
            if (data.hasSelected) {
                txtSelect.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_tick_white, 0)
                txtSelect.setTextColor(resources.getColor(R.color.white))
                txtSelect.setBackgroundColor(resources.getColor(R.color.colorPrimary))
                txtSelect.text = "Selected"
            } else {
                txtSelect.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0)
                txtSelect.setTextColor(resources.getColor(R.color.gray))
                txtSelect.setBackgroundColor(resources.getColor(R.color.ligh_gray_purple))
                txtSelect.text = "Select this slot"
            }
        }

        // Attached in both branches, but txtSelect is visible only for unrequested slots. The tag
        // must be an Int and the listener must be set beforehand, or the cast or the !! throws.
        txtSelect.setOnClickListener {
            this.itemClickListener!!.onClick(this.tag as Int, 0)
        }
    }

    fun setOnItemClickListener(itemClickListener: ItemClickListener) {
        this.itemClickListener = itemClickListener
    }

}
