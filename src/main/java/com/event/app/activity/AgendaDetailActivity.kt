/*
 * Shows one agenda session passed in through the launching intent, lists its speakers and lets the
 * user switch attendance on or off. onCreate fills the views from the Schedule, looks up speaker
 * users through the two DAOs and wires the click handlers. The attend button calls attendSession,
 * which posts to the server and, only on a success status, updates the shared schedule field and
 * the on-screen count. On back, that possibly changed schedule goes back to the caller as the
 * activity result.
 */
package com.event.app.activity

import com.event.app.utility.API_ATTEND_SESSION_URL
import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.support.v7.widget.Toolbar
import android.view.View
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import com.event.app.R
import com.event.app.adapter.SpeakerListAdapter
import com.event.app.database.dao.ScheduleSpeakerDao
import com.event.app.database.dao.UserDao
import com.event.app.listeners.ItemClickListener
import com.event.app.models.Schedule
import com.event.app.models.ScheduleSpeaker
import com.event.app.models.User
import com.event.app.net.JSONApi
import com.event.app.response.LoginResponse
import com.event.app.utility.Utility
import com.event.app.utility.timeFormat
import com.event.app.utility.EVENT_ID
import com.event.app.utility.HEADER_AUTHORIZATION
import com.event.app.utility.PREF_TOKEN
import com.event.app.utility.RESPONSE_SUCCESS
import org.jetbrains.anko.sdk25.coroutines.onClick
import org.jetbrains.anko.textColor
import java.util.ArrayList
import java.util.Calendar

class AgendaDetailActivity : BaseActivity() {

    private lateinit var layoutManager : LinearLayoutManager

    private lateinit var adapter : SpeakerListAdapter

    private val scheduleSpeakerDao : ScheduleSpeakerDao = ScheduleSpeakerDao()

    private val userDao : UserDao = UserDao()

    /**
     * Replaced in onCreate by the intent extra, changed by attendSession and returned from
     * onBackPressed.
     */
    var schedule : Schedule = Schedule()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_agenda_detail)

        setSupportActionBar(findViewById<Toolbar>(R.id.toolbar));
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.setDisplayShowHomeEnabled(true)

        findViewById<TextView>(R.id.txtTitle).text = resources.getString(R.string.menu_agenda)

        // The launching intent must carry a Schedule under "schedule"; if the extra is missing,
        // the cast throws.
        schedule = intent.getSerializableExtra("schedule") as Schedule

        findViewById<TextView>(R.id.txtScheduleName).text = schedule.scheduleName
        findViewById<TextView>(R.id.txtDetails).text = schedule.description
        findViewById<TextView>(R.id.txtAttendees).text = schedule.totalAttendees.toString()


        val calendar: Calendar = Calendar.getInstance()
        // startingDate is read as epoch milliseconds, and this calendar drives the date, the AM/PM
        // highlight and the time text.
        calendar.timeInMillis = schedule.startingDate

        // reverseLayout is true, so speakers are laid out from the end of the horizontal list
        // rather than the start.
        layoutManager = LinearLayoutManager(this, LinearLayout.HORIZONTAL, true)
        findViewById<RecyclerView>(R.id.rvAgenda).layoutManager = layoutManager
        adapter = SpeakerListAdapter(this)
        findViewById<RecyclerView>(R.id.rvAgenda).adapter = adapter
        findViewById<TextView>(R.id.txtDate).text = Utility.simpleDateFormatWithoutYear.format(calendar.time)
        // Only one of the AM/PM labels is purple, chosen by the session's start hour, so a 14:00
        // start highlights PM.
        if (calendar.get(Calendar.AM_PM) == Calendar.AM) {
            findViewById<TextView>(R.id.txtAm).textColor = resources.getColor(R.color.dark_purple)
            findViewById<TextView>(R.id.txtPm).textColor = resources.getColor(R.color.gray)
        } else {
            findViewById<TextView>(R.id.txtPm).textColor = resources.getColor(R.color.dark_purple)
            findViewById<TextView>(R.id.txtAm).textColor = resources.getColor(R.color.gray)
        }
        // Builds the location from section and floor, so section "B" on floor 2 reads "B.2Floor".
        findViewById<TextView>(R.id.txtLocation).text = schedule.section + "." + schedule.floorNo + "Floor"
        findViewById<TextView>(R.id.txtTime).text = timeFormat.format(calendar.timeInMillis)

        findViewById<LinearLayout>(R.id.laySpeaker).removeAllViews()

        // Speaker rows only hold ids, so each one is resolved to a User with one DAO lookup,
        // keeping the DAO's order.
        val scheduleSpeakers : List<ScheduleSpeaker> = scheduleSpeakerDao.findByScheduleId(schedule.id)

        val users : ArrayList<User> = ArrayList()
        for(speaker : ScheduleSpeaker in scheduleSpeakers) {
            users.add(userDao.getUserById(speaker.speakerId))
        }
        // The "Speakers" label is hidden when the session has no speaker rows.
        if(users.size > 0) {
            findViewById<TextView>(R.id.txtLabelSpeakers).visibility = View.VISIBLE
        } else {
            findViewById<TextView>(R.id.txtLabelSpeakers).visibility = View.GONE
        }

        adapter.setItem(users)
        adapter.setOnItemClickListener(object : ItemClickListener {
            override fun onClick(objects: Any, action: Int) {
                val user : User = objects as User
                // Marks the clicked user as a speaker before passing it on, so the detail screen
                // receives the user with that type.
                user.type = "speaker"
                startActivity(Intent(this@AgendaDetailActivity, UserDetailActivity::class.java).putExtra("user", user))
            }
        })

        // Only 0 means not attending; any other value shows the "no longer attending" label.
        if(schedule.isAttending == 0) {
            findViewById<Button>(R.id.btnAttending).text = getString(R.string.attending_button)
        } else {
            findViewById<Button>(R.id.btnAttending).text = getString(R.string.no_longer_attending)
        }

        findViewById<TextView>(R.id.txtShow).onClick {
            findViewById<TextView>(R.id.txtShow).visibility = View.INVISIBLE
            findViewById<TextView>(R.id.txtHide).visibility = View.VISIBLE
            // Expanding removes the line limit; collapsing restores it to four lines.
            findViewById<TextView>(R.id.txtDetails).maxLines = Int.MAX_VALUE
        }

        findViewById<TextView>(R.id.txtHide).onClick {
            findViewById<TextView>(R.id.txtHide).visibility = View.INVISIBLE
            findViewById<TextView>(R.id.txtShow).visibility = View.VISIBLE
            findViewById<TextView>(R.id.txtDetails).maxLines = 4
        }

        // Toggles attendance: 1 = attend, 0 = no longer attend
        findViewById<Button>(R.id.btnAttending).onClick {
            attendSession(if(schedule.isAttending == 1) 0 else 1)
        }
    }

    /**
     * attend is 1 to join and 0 to leave; the request carries the stored token as a Bearer header
     * and is parsed as a LoginResponse.
     */
    private fun attendSession(attend:Int) {
        JSONApi(gPref).withContext(this@AgendaDetailActivity, gPref)
                .addHeader(HEADER_AUTHORIZATION, "Bearer " + gPref.getSharedPreferenceString(this, PREF_TOKEN, ""))
                .requestParams(paramsBuilder.getAttendSessionParam(EVENT_ID, schedule.id, attend))
                .parser(LoginResponse::class.java)
                .onSuccess(object: JSONApi.OnSuccess<LoginResponse> {
                    override fun onSuccess(response: LoginResponse) {
                        // Any other status code changes nothing locally, so the button and count
                        // stay as they were.
                        if(response.status_code == RESPONSE_SUCCESS) {
                            if(attend==0) {
                                schedule.isAttending = 0
                                // Keeps the count in step without reloading: leaving a session
                                // with 10 attendees shows 9, and joining one shows 11.
                                schedule.totalAttendees = schedule.totalAttendees - 1
                                findViewById<Button>(R.id.btnAttending).text = getString(R.string.attending_button)
                            } else {
                                schedule.isAttending = 1
                                schedule.totalAttendees = schedule.totalAttendees + 1
                                findViewById<Button>(R.id.btnAttending).text = getString(R.string.no_longer_attending)
                            }
                            findViewById<TextView>(R.id.txtAttendees).text = "" + schedule.totalAttendees
                        }
                    }
                })
                .onFailure(object : JSONApi.OnFailure {
                    override fun onFail(error: String) {
                        // The error is always logged, but a toast appears only when the message is
                        // not empty.
                        appLogger.log("error" + error)
                        if(error.length != 0) {
                            messageUtil.showToast(error)
                        }
                    }
                })
                .executePost(API_ATTEND_SESSION_URL)

    }

    override fun onBackPressed() {
        val intent: Intent = Intent()
        // The result has to be set before finish so the caller receives the updated schedule under
        // "agenda".
        intent.putExtra("agenda", schedule)
        setResult(Activity.RESULT_OK, intent)
        finish()
        super.onBackPressed()
    }
}
