/*
 * Lets the user request a meetup slot on one of four fixed days. On start it clears the local
 * meetup store, downloads the meetup list, and stores each entry after passing its time through
 * MyDateTime.getLocalDate; it then selects the first day. Selecting a day restyles the four day
 * buttons and rebuilds the half-hour slot list, marking slots whose time matches a stored meetup.
 * Tapping a slot records its time in slotDateTime, and the request button posts that time in
 * seconds with the user and section ids from the intent, closing the screen after a successful
 * reply.
 */
package com.event.app.activity

import com.event.app.utility.API_GET_MEETUPLIST_URL
import com.event.app.utility.API_MEETUP_REQUEST_URL
import android.content.DialogInterface
import android.os.Bundle
import android.support.v7.app.AlertDialog
import android.support.v7.widget.LinearLayoutManager
import android.util.Log
import android.view.View

import com.event.app.R
import com.event.app.adapter.MeetUpRequestAdapter
import com.event.app.database.dao.MeetupDao
import com.event.app.models.MeetupRequest
import com.event.app.net.JSONApi
import com.event.app.response.BaseResponse
import com.event.app.response.MeetupListResponse
import com.event.app.utility.MyDateTime
import com.event.app.utility.Utility
import com.event.app.utility.EVENT_ID
import com.event.app.utility.HEADER_AUTHORIZATION
import com.event.app.utility.PREF_TOKEN
import com.event.app.utility.RESPONSE_SUCCESS

import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Calendar

import kotlinx.android.synthetic.main.activity_select_meetup.*
import org.jetbrains.anko.sdk25.coroutines.onClick
import org.joda.time.DateTime

class SelectMeetupActivity : BaseActivity() {
    private lateinit var adapter: MeetUpRequestAdapter
    /**
     * Chosen slot start in epoch milliseconds; 0 means no slot has been picked, which the request
     * button checks before sending.
     */
    var slotDateTime: Long = 0
    /**
     * Local store shared by getMeetupList, which fills it, and prepareList, which queries it by
     * exact slot time.
     */
    var meetupDao: MeetupDao = MeetupDao()

    /**
     * 12-hour clock with an AM/PM marker; used here only to log times in readable form.
     */
    val sdf = SimpleDateFormat("dd:MM:yyyy hh:mm:ss a")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_select_meetup)
        setSupportActionBar(toolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.setDisplayShowHomeEnabled(true)

        txtTitle.text = getString(R.string.meet_up)

        adapter = MeetUpRequestAdapter(this)
        adapter.setOnSlotListener(object : MeetUpRequestAdapter.OnSlotListener {
            // Kept in milliseconds; it is converted to seconds only when the request is built.
            override fun onSlotSelect(dateTime: Long) {
                slotDateTime = dateTime

            }
        })
        rvList.layoutManager = LinearLayoutManager(this)
        rvList.adapter = adapter


        // The slot list is first drawn from this call's success callback, so it stays empty until
        // the reply arrives or a day button is tapped.
        getMeetupList()

        // Both default to 0 when the extra is absent, and are then sent as 0.
        val userId = intent.getIntExtra("user_id", 0)
        val sectionId = intent.getIntExtra("section_id", 0)

        btnRequest.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                if (slotDateTime == 0L) {
                    messageUtil.showToast("Please select slot time")
                    return
                }
                Log.e("Slot time", "" + slotDateTime)
                Log.e("Slot time", sdf.format(slotDateTime))


                JSONApi(gPref)
                        .withContext(this@SelectMeetupActivity, gPref)
                        .parser(BaseResponse::class.java)
                        .requestParams(paramsBuilder.getMeetupRequest(userId, sectionId, slotDateTime / 1000))
                        .addHeader(HEADER_AUTHORIZATION, "Bearer " + gPref.getSharedPreferenceString(this@SelectMeetupActivity, PREF_TOKEN, "")!!)
                        .handleNetworkError(true)
                        .onSuccess(object : JSONApi.OnSuccess<BaseResponse> {
                            override fun onSuccess(response: BaseResponse) {
                                // Any other status shows the server's error text and leaves the
                                // screen open.
                                if (response.status_code == RESPONSE_SUCCESS) {

                                    // Not cancelable, so the only way out is OK, which dismisses
                                    // the dialog and finishes the activity.
                                    AlertDialog.Builder(this@SelectMeetupActivity)
                                            .setMessage(getString(R.string.meetup_request_message))
                                            .setCancelable(false)
                                            .setPositiveButton(R.string.ok, object : DialogInterface.OnClickListener {
                                                override fun onClick(di: DialogInterface, i: Int) {
                                                    di.dismiss()
                                                    finish()

                                                }
                                            })
                                            .show()

                                } else {

                                    messageUtil.showMessageDialog(response.error!!)
                                }
                            }
                        })
                        .onFailure(object : JSONApi.OnFailure {
                            override fun onFail(error: String) {
                                appLogger.log("error$error")
                                // Empty error messages are logged but produce no toast.
                                if (!error.isEmpty()) {
                                    messageUtil.showToast(error)
                                }
                            }
                        })
                        .executePost(API_MEETUP_REQUEST_URL)

            }
        })

        // Only the first four day buttons get handlers; these three stay disabled.
        btn5.isEnabled = false
        btn6.isEnabled = false
        btn7.isEnabled = false

        // Each handler restyles the buttons and rebuilds the list for its own fixed date.
        btn1.onClick {
            button1()
        }
        btn2.onClick {
            button2()
        }
        btn3.onClick {
            button3()
        }
        btn4.onClick {
            button4()
        }
    }

    /**
     * Rebuilds the slot list for the day of dateTime and shows that date with Utility's shared
     * formatter.
     */
    fun bindData(dateTime: DateTime) {
        prepareList(dateTime.millis)
        txtDate.text = Utility.simpleDateFormat.format(dateTime.toDate())
    }

    /**
     * Days 23 to 26 call the matching button handler, which rebuilds the list again for its fixed
     * 2018 date; any other day only gets the bindData call with its own date and leaves the button
     * styles unchanged.
     */
    fun selectToday(dateTime: DateTime) {
        bindData(dateTime)
        if (dateTime.dayOfMonth == 23) {
            button1()
        } else if (dateTime.dayOfMonth == 24) {
            button2()
        } else if (dateTime.dayOfMonth == 25) {
            button3()
        } else if (dateTime.dayOfMonth == 26) {
            button4()
        }
    }

    /**
     * Highlights btn4 with the solid circle and resets the other three to the plain option style;
     * button1 to button3 follow the same pattern for their own button.
     */
    private fun button4() {
        btn4.background = resources.getDrawable(R.drawable.solid_circle)
        btn4.setTextColor(resources.getColor(R.color.colorPrimary))
        btn1.background = resources.getDrawable(R.drawable.dummy_option)
        btn1.setTextColor(resources.getColor(R.color.white))
        btn2.background = resources.getDrawable(R.drawable.dummy_option)
        btn2.setTextColor(resources.getColor(R.color.white))
        btn3.background = resources.getDrawable(R.drawable.dummy_option)
        btn3.setTextColor(resources.getColor(R.color.white))

        // Joda months are 1-based, so this is 26 September 2018. The time of day comes from now,
        // but prepareList overwrites the hour, minute and second.
        val time = DateTime().withDate(2018, 9, 26)
        bindData(time)
    }

    private fun button3() {
        btn3.background = resources.getDrawable(R.drawable.solid_circle)
        btn3.setTextColor(resources.getColor(R.color.colorPrimary))
        btn1.background = resources.getDrawable(R.drawable.dummy_option)
        btn1.setTextColor(resources.getColor(R.color.white))
        btn2.background = resources.getDrawable(R.drawable.dummy_option)
        btn2.setTextColor(resources.getColor(R.color.white))
        btn4.background = resources.getDrawable(R.drawable.dummy_option)
        btn4.setTextColor(resources.getColor(R.color.white))
        val time = DateTime().withDate(2018, 9, 25)
        bindData(time)

    }

    private fun button2() {
        btn2.background = resources.getDrawable(R.drawable.solid_circle)
        btn2.setTextColor(resources.getColor(R.color.colorPrimary))
        btn1.background = resources.getDrawable(R.drawable.dummy_option)
        btn1.setTextColor(resources.getColor(R.color.white))
        btn3.background = resources.getDrawable(R.drawable.dummy_option)
        btn3.setTextColor(resources.getColor(R.color.white))
        btn4.background = resources.getDrawable(R.drawable.dummy_option)
        btn4.setTextColor(resources.getColor(R.color.white))

        val time = DateTime().withDate(2018, 9, 24)
        bindData(time)

    }

    private fun button1() {


        btn1.background = resources.getDrawable(R.drawable.solid_circle)
        btn1.setTextColor(resources.getColor(R.color.colorPrimary))
        btn2.background = resources.getDrawable(R.drawable.dummy_option)
        btn2.setTextColor(resources.getColor(R.color.white))
        btn3.background = resources.getDrawable(R.drawable.dummy_option)
        btn3.setTextColor(resources.getColor(R.color.white))
        btn4.background = resources.getDrawable(R.drawable.dummy_option)
        btn4.setTextColor(resources.getColor(R.color.white))

        val time = DateTime().withDate(2018, 9, 23)
        bindData(time)
    }

    /**
     * Refreshes the local store from the server for EVENT_ID.
     */
    private fun getMeetupList() {
        // Cleared first so the slots reflect only the latest download, even when the new list is
        // empty.
        meetupDao.removeAll()
        JSONApi(gPref)
                .withContext(this, gPref)
                .parser(MeetupListResponse::class.java)
                .requestParams(paramsBuilder.getSchedulesParams(EVENT_ID))
                .addHeader(HEADER_AUTHORIZATION, "Bearer " + gPref.getSharedPreferenceString(this, PREF_TOKEN, "")!!)
                .handleNetworkError(true)
                .onSuccess(object : JSONApi.OnSuccess<MeetupListResponse> {
                    override fun onSuccess(response: MeetupListResponse) {
                        if (response.status_code == RESPONSE_SUCCESS) {

                            if (!response.meetupResult.meetup.isEmpty()) {
                                val time = MyDateTime()
                                for (meetup in response.meetupResult.meetup) {
                                    // Stored in converted form because prepareList looks meetups
                                    // up by exact millisecond time.
                                    meetup.meetupTime = time.getLocalDate(meetup.meetupTime)
                                    Log.e("Time", "" + meetup.meetupTime)
                                    Log.e("meetup time", sdf.format(meetup.meetupTime))
                                    meetupDao.add(meetup)
                                }
                            }
                            // Runs even when no meetups came back, so every successful reply ends
                            // with the first day shown.
                            button1()


                        } else {


                            messageUtil.showMessageDialog(response.error!!)
                        }
                    }
                })
                .onFailure(object : JSONApi.OnFailure {
                    override fun onFail(error: String) {
                        appLogger.log("error$error")
                        if (!error.isEmpty()) {
                            messageUtil.showToast(error)
                        }
                    }
                })
                .executeGet(API_GET_MEETUPLIST_URL)
    }


    // Builds half-hour slots from 9:00 to 17:00 and marks the ones that already have a meetup
    private fun prepareList(dateTime: Long) {
        val calendar = Calendar.getInstance()

        // Only the date part of dateTime matters; the loop sets the hour, minute and second for
        // each slot.
        calendar.timeInMillis = dateTime
        calendar.set(Calendar.AM_PM, Calendar.AM)

        val list = ArrayList<MeetupRequest>()
        // Hours 9 through 17 give nine on-the-hour slots plus eight half-hour slots (9:30 to
        // 16:30), 17 in total.
        for (hour in 9..17) {
            calendar.set(Calendar.HOUR_OF_DAY, hour)
            calendar.set(Calendar.MINUTE, 0)
            calendar.set(Calendar.SECOND, 0)
            val meetupRequest = MeetupRequest()
            // The calendar keeps the milliseconds carried in from dateTime, so they are cut off
            // here: e.g. 5,000,123 ms becomes 5,000,000 ms, making every slot time a whole second.
            meetupRequest.mTime = calendar.timeInMillis / 1000 * 1000
            Log.e("Request Time", "" + meetupRequest.mTime)
            // Only the first matching meetup is attached to the slot.
            if (!meetupDao.findByMeetupDate(meetupRequest.mTime).isEmpty()) {
                val m = meetupDao.findByMeetupDate(meetupRequest.mTime)[0]
                // A match whose id is 0 or below is attached but not marked as requested.
                meetupRequest.hasRequested = m.id > 0
                meetupRequest.meetup = m
            }
            list.add(meetupRequest)
            // Skips 17:30 so the last slot starts at 17:00.
            if (hour != 17) {
                calendar.set(Calendar.MINUTE, 30)
                val halfHourRequest = MeetupRequest()
                halfHourRequest.mTime = calendar.timeInMillis / 1000 * 1000
                if (!meetupDao.findByMeetupDate(halfHourRequest.mTime).isEmpty()) {
                    val m = meetupDao.findByMeetupDate(halfHourRequest.mTime)[0]
                    halfHourRequest.hasRequested = m.id > 0
                    halfHourRequest.meetup = m
                }
                list.add(halfHourRequest)
            }
        }

        // Hands the finished list to the adapter for display.
        adapter.find(list)

    }
}
