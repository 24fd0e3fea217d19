/*
 * Shows an event's meetups one day at a time and lets the user answer pending meetup requests.
 * onViewCreated wires the list and adapter, the day buttons and the click listeners, then calls
 * getMeetupList, which empties meetupDao, fetches the list from the server, converts each meetup
 * time to local time and stores it. When the fetch succeeds it selects the first day through
 * button1. Each day button and selectToday call bindData, which hands that day's epoch millis to
 * the adapter's findData and shows the date in txtDate. Tapping a pending request from another
 * user opens a bottom sheet whose Accept or Decline posts through sendRequest, and a successful
 * reply reloads the list. The adapter must be assigned before bindData runs, because bindData
 * calls into it.
 */
package com.event.app.fragment

import com.event.app.utility.API_GET_MEETUPLIST_URL
import com.event.app.utility.API_SEND_MEETUP_REQUEST_URL
import android.content.Intent
import android.os.Bundle
import android.support.design.widget.BottomSheetDialog
import android.support.v7.widget.LinearLayoutManager
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import com.event.app.R
import com.event.app.activity.HomeActivity
import com.event.app.adapter.MeetupListAdapter
import com.event.app.database.dao.MeetupDao
import com.event.app.listeners.ItemClickListener
import com.event.app.listeners.OnListCompleteListener
import com.event.app.models.Meetup
import com.event.app.net.JSONApi
import com.event.app.response.LoginResponse
import com.event.app.response.MeetupListResponse
import com.event.app.utility.MyDateTime
import com.event.app.utility.Utility
import com.event.app.utility.EVENT_ID
import com.event.app.utility.HEADER_AUTHORIZATION
import com.event.app.utility.PREF_ID
import com.event.app.utility.PREF_TOKEN
import com.event.app.utility.RESPONSE_ACCEPT
import com.event.app.utility.RESPONSE_DECLINE
import com.event.app.utility.RESPONSE_SUCCESS
import com.event.app.utility.STATUS_PENDING

import kotlinx.android.synthetic.main.fragment_meetups.*
import org.jetbrains.anko.sdk25.coroutines.onClick
import org.joda.time.DateTime

class MeetupsFragment : BaseFragment() {

    /**
     * Both lateinit fields are assigned only in onViewCreated, so calling bindData or a button
     * handler before then throws UninitializedPropertyAccessException.
     */
    private lateinit var layoutManager: LinearLayoutManager
    private lateinit var adapter: MeetupListAdapter

    /**
     * getMeetupList empties this store and refills it with the meetups from each successful fetch.
     */
    var meetupDao = MeetupDao()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_meetups, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setHasOptionsMenu(true)

        layoutManager = LinearLayoutManager(activity)
        rvSessionList.layoutManager = layoutManager
        adapter = MeetupListAdapter(activity!!.applicationContext)
        rvSessionList.adapter = adapter

        // Shows the current date right away; once the fetch succeeds, button1 replaces it with 23
        // September.
        bindData(DateTime())

        // Only btn1 to btn4 get click handlers, so these three stay inactive.
        btn5.isEnabled = false
        btn6.isEnabled = false
        btn7.isEnabled = false

        btn1.onClick { button1() }
        btn2.onClick { button2() }
        btn3.onClick { button3() }
        btn4.onClick { button4() }

        // Hides both views, refreshes the adapter, then shows exactly one of them: for example,
        // itemCount 0 shows layEmpty and 3 shows rvSessionList. The null checks cover the
        // synthetic view lookups returning null when no view is attached.
        adapter.setOnListCompleteListener(object : OnListCompleteListener {
            override fun onListComplete() {
                if(layEmpty != null) {
                    layEmpty.visibility = View.GONE
                }
                if(rvSessionList != null) {
                    rvSessionList.visibility = View.GONE
                }

                adapter.notifyDataSetChanged()

                if (adapter.itemCount == 0) {
                    layEmpty.visibility = View.VISIBLE
                } else {
                    rvSessionList.visibility = View.VISIBLE
                }
            }
        })

        adapter.setOnItemClickListener(object : ItemClickListener {
            override fun onClick(objects: Any, action: Int) {
                val meetup = objects as Meetup
                // A dialog opens only for a pending meetup whose sender differs from the stored
                // user id (0 if none is saved), so the user cannot answer their own requests.
                if(meetup.status == STATUS_PENDING) {
                    if(meetup.from != gPref.getSharedPreferenceInt(activity!!, PREF_ID, 0)) {
                        displayDialog(meetup.id)
                    }
                }
            }
        })

        getMeetupList() 
    }

    /**
     * Sets the adapter's filter to the given instant in epoch millis and shows the same date,
     * formatted with Utility.simpleDateFormat, in the header.
     */
    fun bindData(dateTime: DateTime) {
        adapter.findData(dateTime.millis)

        txtDate.text = Utility.simpleDateFormat.format(dateTime.toDate())
    }

    // Days 23 to 26 of the month map to the four day buttons
    fun selectToday(dateTime: DateTime) {
        bindData(dateTime)

        when {
            dateTime.dayOfMonth == 23 -> button1()
            dateTime.dayOfMonth == 24 -> button2()
            dateTime.dayOfMonth == 25 -> button3()
            dateTime.dayOfMonth == 26 -> button4()
        }
    }

    /**
     * The four button handlers share one pattern: mark their own button with solid_circle and
     * colorPrimary text, reset the other three to dummy_option with white text, then bind their
     * fixed day.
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

        // Joda-Time months start at 1, so 9 is September; withDate keeps the current time of day
        // and changes only the date.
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

        // Binds 25 September 2018, the day that selectToday maps to btn3.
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

        // Binds 24 September 2018, the day that selectToday maps to btn2.
        val time = DateTime().withDate(2018, 9, 24)
        bindData(time)
    }

    /**
     * Also runs after every successful list fetch, so a reload always jumps back to the first day.
     */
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
     * Builds a bottom sheet from dialog_meetup_request; meetupId is captured by the Accept and
     * Decline handlers and passed on to sendRequest.
     */
    private fun displayDialog(meetupId: Int) {
        val dialogView = layoutInflater.inflate(R.layout.dialog_meetup_request, null)
        val dialog = BottomSheetDialog(activity!!)
        dialog.setContentView(dialogView)

        val txtAccept = dialogView.findViewById<TextView>(R.id.txtAccept)
        val txtDecline = dialogView.findViewById<TextView>(R.id.txtDecline)
        val txtCancel = dialogView.findViewById<TextView>(R.id.txtCancel)

        dialog.show()

        // Each choice closes the sheet first, so a second tap cannot fire another request from the
        // same dialog.
        txtAccept.onClick {
            dialog.dismiss()
            sendRequest(RESPONSE_ACCEPT, meetupId)
        }
        txtDecline.onClick {
            dialog.dismiss()
            sendRequest(RESPONSE_DECLINE, meetupId)
        }
        txtCancel.onClick {
            dialog.dismiss()
        }
    }

    /**
     * Posts the response type and meetup id built by paramsBuilder, with the saved token as a
     * Bearer header (an empty token gives "Bearer " alone). The reply is parsed as LoginResponse,
     * and only its status_code and error are read.
     */
    private fun sendRequest(type: String, meetupId: Int) {
        JSONApi(gPref).withContext(activity!!, gPref)
                .requestParams(
                        paramsBuilder.getSendMeetupParams(type, meetupId)
                )
                .parser(LoginResponse::class.java)
                .addHeader(HEADER_AUTHORIZATION, "Bearer " + gPref.getSharedPreferenceString(activity!!, PREF_TOKEN, "")!!)
                .handleNetworkError(true)
                .onSuccess(object : JSONApi.OnSuccess<LoginResponse> {
                    override fun onSuccess(response: LoginResponse) {
                        if (response.status_code == RESPONSE_SUCCESS) {
                            // Broadcasts the Event_UpdateScreen action before reloading, so any
                            // receiver registered for that action can refresh as well.
                            activity!!.sendBroadcast(Intent("Event_UpdateScreen"))
                            getMeetupList()
                        } else {
                            messageUtil.showMessageDialog(response.error!!)
                        }
                    }

                }).onFailure(object : JSONApi.OnFailure {
                    override fun onFail(msg: String) {
                        // Failures are logged, and a toast appears only when the message is
                        // non-empty.
                        appLogger.log("error" + msg)

                        if (msg.isNotEmpty()) {
                            messageUtil.showToast(msg)
                        }
                    }
                })
                .executePost(API_SEND_MEETUP_REQUEST_URL)
    }

    private fun getMeetupList() {
        // The store is cleared before the request is sent, so if the request fails or returns an
        // error status it stays empty until the next successful fetch.
        meetupDao.removeAll()

        JSONApi(gPref).withContext(activity!!, gPref)
                .parser(MeetupListResponse::class.java)
                .requestParams(paramsBuilder.getSchedulesParams(EVENT_ID))
                .addHeader(HEADER_AUTHORIZATION, "Bearer " + gPref.getSharedPreferenceString(activity!!, PREF_TOKEN, "")!!)
                .handleNetworkError(true)
                .onSuccess(object : JSONApi.OnSuccess<MeetupListResponse> {
                    override fun onSuccess(response: MeetupListResponse) {
                        if (response.status_code == RESPONSE_SUCCESS) {
                            // An empty meetup list skips storing, but button1 still runs and binds
                            // the first day.
                            if(!response.meetupResult.meetup.isEmpty()) {
                                val myDate = MyDateTime()

                                for(meetup in response.meetupResult.meetup) {
                                    // Each server time is replaced with MyDateTime.getLocalDate's
                                    // result before it is stored.
                                    meetup.meetupTime = myDate.getLocalDate(meetup.meetupTime)

                                    meetupDao.add(meetup)
                                }

                            }

                            button1()

                        } else {
                            // A non-success status shows the server's error text in a dialog;
                            // error is force-unwrapped here.
                            messageUtil.showMessageDialog(response.error!!)
                        }
                    }

                }).onFailure(object : JSONApi.OnFailure {
                    override fun onFail(msg: String) {
                        appLogger.log("error" + msg)

                        if (msg.isNotEmpty()) {
                            messageUtil.showToast(msg)
                        }
                    }
                })
                .executeGet(API_GET_MEETUPLIST_URL)
    }

    /**
     * Adds the menu_today entries ahead of any items from the superclass.
     */
    override fun onCreateOptionsMenu(menu: Menu?, inflater: MenuInflater?) {
        inflater!!.inflate(R.menu.menu_today, menu)
        super.onCreateOptionsMenu(menu, inflater)
    }

    override fun onOptionsItemSelected(item: MenuItem?): Boolean {
        // The today action acts only when the current day of the month is 23 to 26, for example
        // the 25th selects btn3 through selectToday. Outside that range, and for any other item,
        // only the superclass result is returned.
        return if (item!!.itemId == R.id.action_today && DateTime().dayOfMonth >= 23 && DateTime().dayOfMonth <= 26) {
            selectToday(DateTime())
            super.onOptionsItemSelected(item)
        } else {
            super.onOptionsItemSelected(item)
        }
    }

    /**
     * The toolbar title is set only when the host activity is a HomeActivity.
     */
    override fun onResume() {
        super.onResume()
        if(activity is HomeActivity) {
            (activity as HomeActivity).setToolbarTitle(getString(R.string.menu_meetups))
        }
    }
}
