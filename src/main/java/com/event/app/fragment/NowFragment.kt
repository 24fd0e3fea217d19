/*
 * Shows a screen with three count cards and a list of upcoming schedules grouped by day. Data
 * loads in a fixed chain. onViewCreated calls getSpeaker, which stores the users and then calls
 * getScheduleList. That call replaces the stored schedules and speaker links, and then loadData
 * builds the day groups from the local DAOs. Each step runs only after the previous one returns
 * RESPONSE_SUCCESS. Separately, onResume fetches the card counts and registers a receiver for
 * "Event_UpdateScreen" that fetches them again, and onPause unregisters it, so the two calls stay
 * paired.
 */
package com.event.app.fragment

import com.event.app.utility.API_GET_NOW_URL
import com.event.app.utility.API_GET_SCHEDULE_LIST_URL
import com.event.app.utility.API_SPEAKER_URL
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.support.v7.widget.DefaultItemAnimator
import android.support.v7.widget.LinearLayoutManager
import android.util.Log
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import com.event.app.R
import com.event.app.activity.CommonActivity
import com.event.app.activity.HomeActivity
import com.event.app.adapter.DailyDateAdapter
import com.event.app.database.dao.ScheduleSpeakerDao
import com.event.app.database.dao.SchedulesDao
import com.event.app.database.dao.UserDao
import com.event.app.models.DailyDate
import com.event.app.models.ScheduleSpeaker
import com.event.app.net.JSONApi
import com.event.app.response.NowResponse
import com.event.app.response.ScheduleListResponse
import com.event.app.response.SpeakerResponse
import com.event.app.utility.MyDateTime
import com.event.app.utility.Utility
import com.event.app.utility.EVENT_ID
import com.event.app.utility.HEADER_AUTHORIZATION
import com.event.app.utility.PREF_TOKEN
import com.event.app.utility.RESPONSE_SUCCESS
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import kotlinx.android.synthetic.main.fragment_now.*
import org.jetbrains.anko.sdk25.coroutines.onClick

class NowFragment : BaseFragment() {


    /**
     * Assigned only in loadData, and expandGroup reads it, so expandGroup must not run before
     * loadData has built an adapter.
     */
    private lateinit var dataadapter: DailyDateAdapter
    /**
     * Created in onViewCreated but attached to rvList only in loadData, once the schedule data is
     * ready.
     */
    private var layoutManager: LinearLayoutManager?=null
    private var userDao = UserDao()
    private var scheduleDao = SchedulesDao()
    private var scheduleSpeakerDao = ScheduleSpeakerDao()

    var intentFilter = IntentFilter("Event_UpdateScreen")

    /**
     * Any broadcast matching intentFilter refetches only the card counts, not the schedule list;
     * it is live only between onResume and onPause.
     */
    var receiver = object :  BroadcastReceiver(){
        override fun onReceive(context: Context?, intent: Intent?) {
            getCardViews()
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_now, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setHasOptionsMenu(true)
        cvNetworkMeetings.setBackgroundResource(R.drawable.card_bg)
        cvConnectionMade.setBackgroundResource(R.drawable.card_bg)
        cvNewMessage.setBackgroundResource(R.drawable.card_bg)

        // Change animations are turned off only when the animator is a DefaultItemAnimator, so
        // items that are changed in place are not animated.
        val itemAnimator = rvList.itemAnimator
        if (itemAnimator is DefaultItemAnimator) {
            itemAnimator.supportsChangeAnimations=false
        }

        layoutManager = LinearLayoutManager(activity)

        cvNetworkMeetings.onClick {
            startActivity(Intent(activity, CommonActivity::class.java)
                    .putExtra("title",getString(R.string.menu_networking)))
        }

        cvConnectionMade.onClick {
            startActivity(Intent(activity, CommonActivity::class.java)
                    .putExtra("title",getString(R.string.connection)))
        }

        cvNewMessage.onClick {
            startActivity(Intent(activity, CommonActivity::class.java)
                    .putExtra("title",getString(R.string.connection)))
        }

        // Starts the speaker, schedule list and day list chain; the card counts are fetched
        // separately in onResume.
        getSpeaker()


    }

    /**
     * Sends a GET without an authorization header. On success it calls createUpdate for each user
     * before getScheduleList runs, so speakers are stored before their schedule links are rebuilt.
     * A failure with an empty message is only logged, with no toast.
     */
    private fun getSpeaker() {
        val api = JSONApi(gPref)
        api.withContext(activity!!,gPref).parser(SpeakerResponse::class.java)
                .handleNetworkError(true)
                .onSuccess(object : JSONApi.OnSuccess<SpeakerResponse>{

                    override fun onSuccess(response: SpeakerResponse) {
                        if (response.status_code==RESPONSE_SUCCESS){
                            response.speakerResult.user.forEach { user ->
                                userDao.createUpdate(user)
                            }
                            getScheduleList()
                        }else{
                            messageUtil.showMessageDialog(response.error!!)
                        }
                    }

                }).onFailure(object : JSONApi.OnFailure{
                    override fun onFail(error: String) {
                        appLogger.log("error$error")
                        if (error.isNotEmpty()){
                            messageUtil.showToast(error)
                        }
                    }
                }).executeGet(API_SPEAKER_URL)

    }

    private fun getScheduleList() {

        // Sends a POST with the event's schedule parameters and a bearer token read from shared
        // preferences under PREF_TOKEN.
        JSONApi(gPref).withContext(activity!!,gPref).parser(ScheduleListResponse::class.java)
                .requestParams(paramsBuilder.getSchedulesParams(EVENT_ID))
                .addHeader(HEADER_AUTHORIZATION, "Bearer ${gPref.getSharedPreferenceString(activity!!, PREF_TOKEN, "")!!}")
                .handleNetworkError(true)
                .onSuccess(object : JSONApi.OnSuccess<ScheduleListResponse>{

                    override fun onSuccess(response: ScheduleListResponse) {
                        if (response.status_code==RESPONSE_SUCCESS){
                            // Both tables are cleared before reinserting, so the store holds only
                            // what the latest response contains.
                            scheduleDao.removeAll()
                            scheduleSpeakerDao.removeAll()
                            val simpleDateFormat=SimpleDateFormat("MM-dd-yyyy HH:mm:ss")
                            val mDateTime=MyDateTime()
                            response.scheduleResult.schedules.forEach { schedule ->
                                schedule.speakers.forEach { user ->
                                    val scheduleSpeaker=ScheduleSpeaker()
                                    // A link row is written for every speaker of every schedule,
                                    // including schedules that the start-time check below leaves
                                    // out of scheduleDao.
                                    scheduleSpeaker.speakerId=user.id
                                    scheduleSpeaker.scheduleId=schedule.id
                                    scheduleSpeakerDao.add(scheduleSpeaker)
                                }

                                // Both dates go through getLocalDate before the comparison, and
                                // the comparison treats startingDate as epoch milliseconds. A
                                // schedule starting exactly at the current millisecond is not
                                // stored.
                                schedule.startingDate=mDateTime.getLocalDate(schedule.startingDate)
                                schedule.endingDate=mDateTime.getLocalDate(schedule.endingDate)
                                // Only upcoming schedules are stored
                                if (schedule.startingDate> Date().time){
                                    scheduleDao.add(schedule)
                                }

                                Log.e("date","event dates startDate = ${simpleDateFormat.format(schedule.startingDate)}" +
                                        " and endDate = ${simpleDateFormat.format(schedule.endingDate)}")
                            }
                            // loadData reads the freshly stored rows back from the DAO rather than
                            // using this response directly.
                            loadData()
                        }else{
                            messageUtil.showMessageDialog(response.error!!)
                        }
                    }

                }).onFailure(object : JSONApi.OnFailure{
                    override fun onFail(error: String) {
                        appLogger.log("error$error")
                        if (error.isNotEmpty()){
                            messageUtil.showToast(error)
                        }

                    }
                }).executePost(API_GET_SCHEDULE_LIST_URL)
    }

    /**
     * Builds one DailyDate per day returned by getDays, filling each with the schedules in that
     * day's window. It then installs a new adapter and expands every group.
     */
    private fun loadData() {
        // init data according to groups and their items
        val list = ArrayList<DailyDate>()

        // Each day string is parsed with "dd-MM-yyyy" below, so getDays must return that format or
        // parse throws a ParseException.
        val days=scheduleDao.getDays()

        val dateFormat= SimpleDateFormat("dd-MM-yyyy")
        val simpleDateFormat=SimpleDateFormat("dd-MM-yyyy hh:mm:ss a")

        val c = Calendar.getInstance()
        // Today, yesterday and tomorrow are formatted with the same pattern as the day strings, so
        // the when block can match them by plain string equality.
        val strCurrentDate: String = dateFormat.format(c.timeInMillis)

        val calendarYesterday = Calendar.getInstance()
        calendarYesterday.add(Calendar.DAY_OF_MONTH, -1)
        val strYesterdayDate:String = dateFormat.format(calendarYesterday.timeInMillis)

        val calendarTomorrow = Calendar.getInstance()
        calendarTomorrow.add(Calendar.DAY_OF_MONTH, 1)
        val strTomorrowDate:String = dateFormat.format(calendarTomorrow.timeInMillis)

        days.forEach { day ->

            Log.e("day","day $day")

            val calendarStartDay= Calendar.getInstance()
            calendarStartDay.time= dateFormat.parse(day)
            // Pins the window start to 00:00:00 local time of the parsed day.
            calendarStartDay.set(Calendar.AM_PM,Calendar.AM)
            calendarStartDay.set(Calendar.HOUR_OF_DAY,0)
            calendarStartDay.set(Calendar.MINUTE,0)
            calendarStartDay.set(Calendar.SECOND,0)

            val startDate=calendarStartDay.timeInMillis

            // The end is exactly one day later. For example, "05-03-2019" gives a window from
            // 05-03 00:00:00 to 06-03 00:00:00, and findByDate decides whether each bound is
            // inclusive.
            calendarStartDay.add(Calendar.DAY_OF_MONTH, 1)
            val endDate=calendarStartDay.timeInMillis

            Log.e("date","startDate = ${simpleDateFormat.format(startDate)}" +
                    " and endDate = ${simpleDateFormat.format(endDate)}")

            val schedules=scheduleDao.findByDate(startDate,endDate)
            // The label defaults to the date without its year and is replaced by "Yesterday",
            // "Today" or "Tomorrow" only on an exact string match.
            var date= Utility.simpleDateFormatWithoutYear.format(startDate)
            when (day) {
                strYesterdayDate -> {
                    date="Yesterday"
                }
                strCurrentDate -> {
                    date = "Today"
                }
                strTomorrowDate -> {
                    date = "Tomorrow"
                }
            }

            list.add(DailyDate(date,schedules))
        }

        // A new adapter is built on each call, so group expansion state starts fresh every time.
        dataadapter = DailyDateAdapter(list)

        // rvList is null if the view has been destroyed before the response arrives; the list is
        // then built but never shown.
        rvList?.layoutManager=layoutManager

        rvList?.adapter = dataadapter

        // Expand every day group, last one first
        for (i in list.size downTo 1){
            // The loop maps i from size down to 1 onto group indexes size-1 down to 0. For three
            // groups it expands 2, 1 and then 0, and for an empty list it does nothing.
            expandGroup(i-1)
        }

    }

    private fun expandGroup(gPos:Int) {
        // toggleGroup flips the state, so without this check an already open group would be
        // collapsed.
        if (dataadapter.isGroupExpanded(gPos)){
            return
        }
        Log.e("pos","$gPos")
        dataadapter.toggleGroup(gPos)
    }

    override fun onCreateOptionsMenu(menu: Menu?, menuInflater: MenuInflater?) {
        // The only item handled is action_agenda, which opens CommonActivity with the agenda
        // title.
        menuInflater!!.inflate(R.menu.menu_agenda,menu)
        super.onCreateOptionsMenu(menu, menuInflater)
    }

    override fun onOptionsItemSelected(item: MenuItem?): Boolean {
        if (item!!.itemId==R.id.action_agenda){
            startActivity(Intent(activity, CommonActivity::class.java)
                    .putExtra("title",getString(R.string.menu_agenda)))
        }
        // Returns the superclass result even when the agenda item was handled here.
        return super.onOptionsItemSelected(item)
    }

    override fun onResume() {
        super.onResume()
        // The greeting is recomputed on every resume.
        txtgoodmorning?.text = Utility.getDailyGreetFromTime()

        if (activity is HomeActivity){
            (activity as HomeActivity).setToolbarTitle(getString(R.string.menu_now))
        }
        getCardViews()

        // This registration must stay paired with the unregister in onPause, because unregistering
        // a receiver that is not registered throws IllegalArgumentException.
        activity!!.registerReceiver(receiver,intentFilter)
    }

    private fun getCardViews() {
        // Unlike the other two requests, this one sets progress(false) and sends no request
        // parameters; only the bearer token header is added.
        JSONApi(gPref).withContext(activity!!,gPref).handleNetworkError(true).parser(NowResponse::class.java).progress(false)
                .addHeader(HEADER_AUTHORIZATION, "Bearer ${gPref.getSharedPreferenceString(activity!!, PREF_TOKEN, "")}")
                .onSuccess(object : JSONApi.OnSuccess<NowResponse>{

                    override fun onSuccess(response: NowResponse) {
                        if (response.status_code==RESPONSE_SUCCESS){
                            bindData(response.nowResult)
                        }else{
                            messageUtil.showMessageDialog(response.error!!)
                        }
                    }
                }).onFailure(object : JSONApi.OnFailure{
                    override fun onFail(error: String) {
                        appLogger.log("error$error")
                        if (error.isNotEmpty()){
                            messageUtil.showToast(error)
                        }

                    }
                }).executeGet(API_GET_NOW_URL)
    }

    /**
     * Maps suggestedCount to the network meetings card, connectionMadeCount to connections made
     * and pendingConnectionCount to new messages. Null-safe calls skip views that no longer exist.
     */
    fun bindData(nowResult: NowResponse.NowResult) {
        txtNetworkMeetings?.text = nowResult.connectionCount.suggestedCount.toString()
        txtConnectionMade?.text = nowResult.connectionCount.connectionMadeCount.toString()
        txtNewMessage?.text = nowResult.connectionCount.pendingConnectionCount.toString()
    }

    override fun onPause() {
        super.onPause()
        // Stops refreshes from broadcasts while the fragment is not in the foreground.
        activity!!.unregisterReceiver(receiver)
    }

}
