/*
 * Runs end-to-end checks of the logged-in app against AppTest's backend server: each test logs in
 * as a seeded user through enter, which also waits until the Now screen has stored and listed the
 * sessions, then drives the drawer, screens and detail activities. Results are checked in the
 * views, in the local DAOs and shared preferences, and in the server's own answers read back
 * through api with the stored token. Each action that waits on a reply is followed by waitFor,
 * which idles the main looper until the reply is applied; launched drains earlier started intents
 * so the one it returns belongs to the action just run.
 */
package com.event.app

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Looper
import android.support.v4.app.Fragment
import android.support.v7.widget.RecyclerView
import android.support.v7.widget.Toolbar
import android.text.format.DateUtils
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.ImageButton
import android.widget.TextView
import com.afollestad.materialdialogs.MaterialDialog
import com.event.app.activity.AgendaDetailActivity
import com.event.app.activity.CommonActivity
import com.event.app.activity.HomeActivity
import com.event.app.activity.LoginActivity
import com.event.app.activity.MeetupActivity
import com.event.app.activity.SettingProfileActivity
import com.event.app.activity.SplashActivity
import com.event.app.activity.UserDetailActivity
import com.event.app.adapter.DailyDateAdapter
import com.event.app.database.dao.ScheduleSpeakerDao
import com.event.app.database.dao.SchedulesDao
import com.event.app.database.dao.UserDao
import com.event.app.database.dao.UserLeadNeedDao
import com.event.app.fragment.AgendaFragment
import com.event.app.fragment.ConnectionFragment
import com.event.app.fragment.InformationFragment
import com.event.app.fragment.MeetupsFragment
import com.event.app.fragment.NetworkingFragment
import com.event.app.fragment.NowFragment
import com.event.app.fragment.SettingFragment
import com.event.app.fragment.SpeakersFragment
import com.event.app.fragment.SponsorFragment
import com.event.app.models.Schedule
import com.event.app.models.User
import com.event.app.models.UserLeadNeed
import com.event.app.utility.EVENT_ID
import com.event.app.utility.HEADER_AUTHORIZATION
import com.event.app.utility.PREF_DEVICE_TOKEN
import com.event.app.utility.PREF_FILE
import com.event.app.utility.PREF_TOKEN
import com.event.app.utility.Utility
import com.google.firebase.iid.FirebaseInstanceId
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import org.joda.time.DateTime
import org.joda.time.DateTimeUtils
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.net.URL
import java.text.SimpleDateFormat
import java.time.Duration
import java.util.Calendar
import java.util.Date

class HomeJobsTest : AppTest() {

    private val app get() = RuntimeEnvironment.getApplication()
    /**
     * The preference file holding the login token and the device token; logout is expected to
     * leave it empty.
     */
    private fun prefs() = app.getSharedPreferences(PREF_FILE, Context.MODE_PRIVATE)
    /**
     * The fragment currently in the home container, or null while none is attached.
     */
    private fun shown(a: HomeActivity) = a.supportFragmentManager.findFragmentById(R.id.container)
    private fun View.text(id: Int) = findViewById<TextView>(id).text.toString()
    private fun Activity.text(id: Int) = findViewById<TextView>(id).text.toString()
    private fun Activity.view(id: Int) = findViewById<View>(id)

    /** Logs in and waits until Now has stored and listed the sessions. */
    private fun enter(email: String) = login(email).also { nowLoaded(it) }

    /**
     * The safe calls make the condition false, not failing, while another fragment is shown or
     * Now's view or adapter isn't created yet.
     */
    private fun nowLoaded(home: HomeActivity) =
            waitFor("Now list") { (shown(home) as? NowFragment)?.view?.findViewById<RecyclerView>(R.id.rvList)?.adapter != null }

    private fun row(rv: RecyclerView, i: Int): View {
        // RecyclerView binds holders only near the visible area, so the list is scrolled first;
        // advancing the looper clock by 20 ms on each check lets the posted scroll and layout run.
        rv.scrollToPosition(i)
        waitFor("row $i") {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))
            rv.findViewHolderForAdapterPosition(i) != null
        }
        return rv.findViewHolderForAdapterPosition(i)!!.itemView
    }

    private fun drawerRow(home: HomeActivity, i: Int): View {
        val bar = home.findViewById<Toolbar>(R.id.toolbar)
        (0 until bar.childCount).map { bar.getChildAt(it) }.first { it is ImageButton }.performClick()
        return row(home.findViewById(R.id.rvDrawerList), i)
    }

    private fun <T : Fragment> open(home: HomeActivity, i: Int, cls: Class<T>): T {
        // Clicking a drawer row's root selects that screen; the waits then require the fragment to
        // be resumed and every shown dialog to be closed, so callers don't read the screen while
        // one is up.
        drawerRow(home, i).findViewById<View>(R.id.root).performClick()
        waitFor(cls.simpleName) { cls.isInstance(shown(home)) && shown(home)!!.isResumed }
        waitFor("answers") { ShadowDialog.getShownDialogs().none { it.isShowing } }
        return cls.cast(shown(home))!!
    }

    /** The intent [action] starts. */
    private fun launched(a: Activity, action: () -> Unit): Intent {
        // The empty loop pops every pending started intent, so an activity started earlier isn't
        // mistaken for the one this action starts.
        while (shadowOf(a).nextStartedActivity != null) {}
        action()
        // peek leaves the intent queued; the following nextStartedActivity then removes and
        // returns it.
        waitFor("started activity") { shadowOf(a).peekNextStartedActivity() != null }
        return shadowOf(a).nextStartedActivity
    }

    /**
     * Calls the backend directly, not through the app, with the stored login token by default;
     * with none stored the header carries an empty bearer token. The body must be a JSON object or
     * parsing throws.
     */
    private fun api(path: String, token: String? = prefs().getString(PREF_TOKEN, "")): JsonObject {
        val c = URL(server.endpoint + "v1/" + path).openConnection()
        c.setRequestProperty(HEADER_AUTHORIZATION, "Bearer $token")
        return JsonParser().parse(c.getInputStream().reader().readText()).asJsonObject
    }

    private fun counts() = api("get_notification_count/$EVENT_ID")["results"].asJsonObject["counts"].asJsonObject

    /**
     * Builds a schedule row: the start is parsed in the default time zone and the end follows from
     * the length, so a start of 09:00 with 60 minutes ends at 10:00, 3,600,000 ms later.
     */
    private fun session(id: Int, name: String, start: String, minutes: Int) = Schedule().apply {
        this.id = id
        scheduleName = name
        startingDate = SimpleDateFormat("yyyy-MM-dd HH:mm").parse(start).time
        endingDate = startingDate + minutes * DateUtils.MINUTE_IN_MILLIS
    }

    /**
     * The user carries only its id and the attendee type, so the screen must fetch the rest;
     * callers wait for the fetched name.
     */
    private fun detail(id: Int) = start(UserDetailActivity::class.java, Intent(app, UserDetailActivity::class.java)
            .putExtra("user", User().apply { appUserId = id; type = "attendee" }))

    @Test
    fun homeDrawerOpensEachScreenTheProfileAndBackUnwinds() {
        val home = enter("carol@example.com")
        val header = home.view(R.id.layProfile)
        waitFor("header") { header.text(R.id.txtName) == "Carol Diaz" && header.text(R.id.txtAttendance) == "Attendee" }
        // Waited for, not read once, because the stored device token must come to equal the
        // current instance token after login.
        waitFor("device token") { prefs().getString(PREF_DEVICE_TOKEN, "") == FirebaseInstanceId.getInstance().token }
        val titles = home.resources.getStringArray(R.array.DASHBOARD_MENU_TITLE).toList()
        assertEquals(listOf("Now", "Agenda", "Speakers", "Networking", "Connections", "Meetups", "Sponsors",
                "Information", "Settings", "Logout"), titles)
        // Drawer position i must open the i-th class here and show titles[i]; Now is opened again
        // at 0, so its list is waited for once more, and every selection must close the drawer.
        listOf(NowFragment::class.java, AgendaFragment::class.java, SpeakersFragment::class.java, NetworkingFragment::class.java,
                ConnectionFragment::class.java, MeetupsFragment::class.java, SponsorFragment::class.java,
                InformationFragment::class.java, SettingFragment::class.java).forEachIndexed { i, cls ->
            open(home, i, cls)
            if (i == 0) nowLoaded(home)
            assertEquals(titles[i], home.text(R.id.txtTitle))
            assertFalse(home.view(R.id.rvDrawerList).isShown)
        }
        assertEquals(SettingProfileActivity::class.java.name,
                launched(home) { home.view(R.id.layProfile).performClick() }.component!!.className)

        // Opening the drawer and pressing back must close only the drawer and keep Settings; a
        // second back must pop to Information, the screen opened before it.
        drawerRow(home, 0)
        home.onBackPressed()
        assertFalse(home.view(R.id.rvDrawerList).isShown)
        assertTrue(shown(home) is SettingFragment)
        home.onBackPressed()
        waitFor("popped") { shown(home) is InformationFragment }

        // The header follows the stored user on "Event_UpdateScreen" and the fetched details on start.
        val dao = UserDao()
        // A name changed only in the local store shows up after the Event_UpdateScreen broadcast,
        // so the header is redrawn from the DAO; a new HomeActivity then fetches the user from the
        // server, which redraws the header and writes the server's first name back to the DAO.
        dao.update(dao.getUserById(103).apply { fname = "Caro" })
        home.sendBroadcast(Intent("Event_UpdateScreen"))
        waitFor("header from stored user") { header.text(R.id.txtName) == "Caro Diaz" }
        val again = start(HomeActivity::class.java)
        waitFor("header from fetched details") { again.view(R.id.layProfile).text(R.id.txtName) == "Carol Diaz" }
        assertEquals("Carol", dao.getUserById(103).fname)
        assertEquals(FirebaseInstanceId.getInstance().token, prefs().getString(PREF_DEVICE_TOKEN, ""))
        nowLoaded(again)
        again.onBackPressed()
        assertTrue(again.isFinishing)
    }

    @Test
    fun logoutClearsLocalDataAndReturnsToSplash() {
        val home = enter("dan@example.com")
        val token = prefs().getString(PREF_TOKEN, "")
        // Adding a lead-need row first makes the empty table below prove that logout deleted it.
        UserLeadNeedDao().add(UserLeadNeed().apply { userId = 104; leadNeedId = 22 })
        val splash = launched(home) { drawerRow(home, 9).findViewById<View>(R.id.root).performClick() }
        assertTrue(home.isFinishing)
        assertEquals(SplashActivity::class.java.name, splash.component!!.className)
        // CLEAR_TASK must be set so Splash starts without the logged-in screens beneath it.
        assertTrue(splash.flags and Intent.FLAG_ACTIVITY_CLEAR_TASK != 0)
        assertTrue(prefs().all.isEmpty())
        assertTrue(UserLeadNeedDao().queryForAll().isEmpty())
        // Status 1002 for the old token shows logout also ended the session on the server, not
        // just locally.
        assertEquals(1002, api("get_user_details", token)["status_code"].asInt)
        // With the preferences empty, Splash must hand over to LoginActivity.
        assertEquals(LoginActivity::class.java, next(start(SplashActivity::class.java, splash)).javaClass)
    }

    @Test
    fun nowStoresSessionsShowsCountsAndOpensScreens() {
        val home = enter("carol@example.com")
        val now = shown(home) as NowFragment
        val v = now.requireView()
        // Loading Now must have stored the speakers as users 901 to 903, sessions 1 to 3 and the
        // speaker link of schedule 5.
        assertEquals(listOf("Maya", "Liam", "Sofia"), listOf(901, 902, 903).map { UserDao().getUserById(it).fname })
        val stored = SchedulesDao().queryForAll()
        assertTrue(stored.map { it.id }.containsAll(listOf(1, 2, 3)))
        assertEquals(listOf(903), ScheduleSpeakerDao().findByScheduleId(5).map { it.speakerId })
        // The cards must match the counts the server reports for the same token.
        val c = counts()
        waitFor("count cards") {
            v.text(R.id.txtNetworkMeetings) == c["suggeted"].asString && v.text(R.id.txtConnectionMade) ==
                    c["connection_made"].asString && v.text(R.id.txtNewMessage) == c["pending_connections"].asString
        }
        assertTrue(v.text(R.id.txtgoodmorning) in listOf("Good morning", "Good afternoon", "Good evening"))
        // Both the connections and the messages card open Connections in a CommonActivity; the
        // toolbar's agenda item opens Agenda.
        mapOf(R.id.cvNetworkMeetings to "Networking", R.id.cvConnectionMade to "Connections", R.id.cvNewMessage to "Connections")
                .forEach { (card, title) ->
                    val i = launched(home) { v.findViewById<View>(card).performClick() }
                    assertEquals(CommonActivity::class.java.name, i.component!!.className)
                    assertEquals(title, i.getStringExtra("title"))
                }
        assertEquals("Agenda", launched(home) { shadowOf(home).clickMenuItem(R.id.action_agenda) }.getStringExtra("title"))

        val list = v.findViewById<RecyclerView>(R.id.rvList)
        // Adapter position 0 is the first day's header, so the first session of the first group
        // sits at position 1.
        val first = (list.adapter as DailyDateAdapter).groups[0].items[0] as Schedule
        val i = launched(home) { row(list, 1).findViewById<View>(R.id.root).performClick() }
        assertEquals(AgendaDetailActivity::class.java.name, i.component!!.className)
        assertEquals(first.scheduleName, (i.getSerializableExtra("schedule") as Schedule).scheduleName)
    }

    @Test
    fun nowSyncDropsPastSessionsAndKeepsTheStoredOnesWhenRefused() {
        val home = enter("carol@example.com")
        // This session ended long before the present clock, so the next sync must delete it.
        SchedulesDao().add(session(99, "Old", "2020-01-01 10:00", 30))
        open(home, 0, NowFragment::class.java)
        nowLoaded(home)
        assertFalse(SchedulesDao.dao.idExists(99))
        val stored = SchedulesDao.dao.queryForAll().map { it.id }
        // With a token the server refuses, reopening Now must show the relogin message twice,
        // counting only dialogs opened after this point, and a refused sync must leave the stored
        // schedule ids unchanged.
        prefs().edit().putString(PREF_TOKEN, "expired").commit()
        val shown = ShadowDialog.getShownDialogs().size
        drawerRow(home, 0).findViewById<View>(R.id.root).performClick()
        waitFor("refusals") { ShadowDialog.getShownDialogs().drop(shown).count { (it as? MaterialDialog)?.contentView?.text?.toString() == "Please log in again" } == 2 }
        assertEquals(stored, SchedulesDao.dao.queryForAll().map { it.id })
    }

    @Test
    fun repliesArrivingAfterTheirScreenIsLeftKeepTheAppRunning() {
        val home = enter("carol@example.com")
        val fm = home.supportFragmentManager
        fun show(f: Fragment) {
            // Replacing the fragment and executing the transaction at once leaves each screen
            // before its reply can arrive.
            home.bindFragments("", f)
            fm.executePendingTransactions()
        }
        val now = NowFragment()
        val speakers = SpeakersFragment()
        // Session 1 is deleted so that its reappearance proves the Now reply was still stored
        // after Now was replaced.
        SchedulesDao.dao.deleteById(1)
        show(now)
        show(SponsorFragment())
        show(speakers)
        show(SponsorFragment())
        waitFor("sessions stored again") { SchedulesDao.dao.idExists(1) }
        // After Settings is shown and popped straight away, the stored user must still be
        // refreshed from the server over the stale name.
        UserDao().update(UserDao().getUserById(103).apply { fname = "Stale" })
        show(SettingFragment())
        fm.popBackStackImmediate()
        waitFor("user refreshed") { UserDao().getUserById(103).fname == "Carol" }
        // About 500 ms of sleeping and idling let any late reply run; the test fails if one
        // crashes, and the left fragments must have no view.
        repeat(20) { Thread.sleep(25); shadowOf(Looper.getMainLooper()).idle() }
        assertEquals(listOf(null, null), listOf(now.view, speakers.view))
    }

    @Test
    fun nowGroupsUpcomingDaysAsTodayTomorrowOrTheDate() {
        val home = enter("carol@example.com")
        val list = shown(home)!!.view!!.findViewById<RecyclerView>(R.id.rvList)
        val adapter = list.adapter as DailyDateAdapter
        val day = SimpleDateFormat("yyyyMMdd")
        val tomorrow = Calendar.getInstance().apply { add(Calendar.DAY_OF_MONTH, 1) }.time
        // Expected headers: the distinct stored start days in stored order, each named Today,
        // Tomorrow or its date without the year.
        val expected = SchedulesDao().queryForAll().map { Date(it.startingDate) }.distinctBy { day.format(it) }.map {
            when (day.format(it)) {
                day.format(Date()) -> "Today"
                day.format(tomorrow) -> "Tomorrow"
                else -> Utility.simpleDateFormatWithoutYear.format(it)
            }
        }
        assertEquals(expected, adapter.groups.map { it.title })
        val days = SchedulesDao().queryForAll().map { day.format(it.startingDate) }.distinct()
        // Group i must hold only sessions of the i-th distinct day.
        adapter.groups.forEachIndexed { i, g -> assertTrue(g.items.all { day.format((it as Schedule).startingDate) == days[i] }) }
        assertEquals(expected[0], row(list, 0).text(R.id.txtName))
        val all = adapter.itemCount
        // Each group adds one header row to its items: two groups of 3 and 1 sessions give 2 + 4 =
        // 6 rows.
        assertEquals(adapter.groups.size + adapter.groups.sumOf { it.itemCount }, all)
        // Clicking a header collapses its group, removing its items but not the header; a second
        // click restores them.
        row(list, 0).performClick()
        assertEquals(all - adapter.groups[0].itemCount, adapter.itemCount)
        row(list, 0).performClick()
        assertEquals(all, adapter.itemCount)
    }

    @Test
    fun agendaShowsTheChosenDaysSessionsAndOpensOne() {
        val home = enter("carol@example.com")
        // The two added sessions sit on the first and third agenda days, so the second day, shown
        // by btn2, is empty.
        SchedulesDao().add(session(4, "Registration and Breakfast", "2018-09-23 09:00", 60))
        SchedulesDao().add(session(6, "Networking Lunch", "2018-09-25 12:30", 90))
        val v = open(home, 1, AgendaFragment::class.java).requireView()
        val list = v.findViewById<RecyclerView>(R.id.rvSessionList)
        assertEquals("Sunday, 23 September 2018", v.text(R.id.txtDate))
        assertEquals("Registration and Breakfast", row(list, 0).text(R.id.txtName))
        v.findViewById<Button>(R.id.btn2).performClick()
        assertEquals("Monday, 24 September 2018", v.text(R.id.txtDate))
        assertEquals(View.VISIBLE, v.findViewById<View>(R.id.layEmpty).visibility)
        assertEquals(View.GONE, list.visibility)
        try {
            // Joda's clock is fixed so the today item picks a known day: a today on a listed day
            // selects it, and one outside the days leaves the shown day as it was. finally
            // restores the system clock for later tests.
            DateTimeUtils.setCurrentMillisFixed(DateTime(2018, 9, 25, 8, 0).millis)
            shadowOf(home).clickMenuItem(R.id.action_today)
            assertEquals("Tuesday, 25 September 2018", v.text(R.id.txtDate))
            assertEquals(View.VISIBLE, list.visibility)
            assertEquals("Networking Lunch", row(list, 0).text(R.id.txtName))
            DateTimeUtils.setCurrentMillisFixed(DateTime(2018, 10, 2, 8, 0).millis)
            shadowOf(home).clickMenuItem(R.id.action_today)
            assertEquals("Tuesday, 25 September 2018", v.text(R.id.txtDate))
        } finally {
            DateTimeUtils.setCurrentMillisSystem()
        }
        launched(home) { row(list, 0).findViewById<View>(R.id.root).performClick() }
        // The row opens the detail for a result; launched emptied the plain queue, so the request
        // is read from the for-result queue.
        val forResult = shadowOf(home).nextStartedActivityForResult
        assertEquals(AgendaDetailActivity::class.java.name, forResult.intent.component!!.className)
        assertEquals(6, (forResult.intent.getSerializableExtra("schedule") as Schedule).id)
    }

    @Test
    fun sessionDetailShowsSpeakersDescriptionAttendanceAndReturnsIt() {
        val home = enter("carol@example.com")
        SchedulesDao().add(session(7, "Closing Remarks", "2018-09-26 15:00", 30).apply { description = "Thanks and next steps." })
        val v = open(home, 1, AgendaFragment::class.java).requireView()
        // btn4 selects the day of session 7, which becomes the first row.
        v.findViewById<Button>(R.id.btn4).performClick()
        val req = launched(home) { row(v.findViewById(R.id.rvSessionList), 0).findViewById<View>(R.id.root).performClick() }
        val d = start(AgendaDetailActivity::class.java, req)
        assertEquals("Closing Remarks", d.text(R.id.txtScheduleName))
        assertEquals("Thanks and next steps.", d.text(R.id.txtDetails))
        assertEquals(View.VISIBLE, d.view(R.id.txtLabelSpeakers).visibility)
        // A speaker row must pass a User typed speaker to UserDetailActivity.
        val speaker = launched(d) { row(d.findViewById(R.id.rvAgenda), 0).findViewById<View>(R.id.root).performClick() }
        val u = speaker.getSerializableExtra("user") as User
        assertEquals(UserDetailActivity::class.java.name, speaker.component!!.className)
        assertEquals("Maya speaker", u.fname + " " + u.type)

        // txtShow lifts the description's line limit to Int.MAX_VALUE and txtHide sets it back to
        // 4, each swapping which link is visible.
        d.view(R.id.txtShow).performClick()
        assertEquals(Int.MAX_VALUE, d.findViewById<TextView>(R.id.txtDetails).maxLines)
        assertEquals(View.VISIBLE, d.view(R.id.txtHide).visibility)
        d.view(R.id.txtHide).performClick()
        assertEquals(4, d.findViewById<TextView>(R.id.txtDetails).maxLines)
        assertEquals(View.VISIBLE, d.view(R.id.txtShow).visibility)

        assertEquals("0" to "Attend", d.text(R.id.txtAttendees) to d.text(R.id.btnAttending))
        d.view(R.id.btnAttending).performClick()
        waitFor("attending") { d.text(R.id.txtAttendees) == "1" && d.text(R.id.btnAttending) == "No longer attending" }
        d.onBackPressed()
        // Back must set RESULT_OK with the changed schedule; fed to home as the answer to req, it
        // must be written to the local store with both fields at 1.
        val result = shadowOf(d).resultIntent
        assertEquals(Activity.RESULT_OK, shadowOf(d).resultCode)
        assertEquals(1, (result.getSerializableExtra("agenda") as Schedule).isAttending)
        shadowOf(home).receiveResult(req, Activity.RESULT_OK, result)
        assertEquals(1 to 1, SchedulesDao().find(7).let { it.isAttending to it.totalAttendees })
    }

    @Test
    fun attendTogglesTheCountAndTheServerBothWays() {
        enter("carol@example.com")
        // Schedule 2 is seeded as attended by this user, so the first click leaves it.
        val s = SchedulesDao().find(2)
        val n = s.totalAttendees
        assertEquals(1, s.isAttending)
        val d = start(AgendaDetailActivity::class.java, Intent(app, AgendaDetailActivity::class.java).putExtra("schedule", s))
        // Reads the attendance flag for schedule 2 from the server, to check each click reached it
        // and not only the screen.
        fun attending() = api("schedule/get_schedules")["results"].asJsonObject["schedules"].asJsonArray
                .map { it.asJsonObject }.first { it["id"].asInt == 2 }["is_attending"].asInt
        assertEquals("No longer attending", d.text(R.id.btnAttending))
        d.view(R.id.btnAttending).performClick()
        waitFor("left") { d.text(R.id.txtAttendees) == "${n - 1}" && d.text(R.id.btnAttending) == "Attend" }
        assertEquals(0, attending())
        d.view(R.id.btnAttending).performClick()
        waitFor("joined") { d.text(R.id.txtAttendees) == "$n" && d.text(R.id.btnAttending) == "No longer attending" }
        assertEquals(1, attending())
    }

    @Test
    fun speakersGridIsSortedAndShowsASpeakerAsPassed() {
        val home = enter("carol@example.com")
        val v = open(home, 2, SpeakersFragment::class.java).requireView()
        val grid = v.findViewById<RecyclerView>(R.id.rvSpeakers)
        waitFor("speakers") { grid.adapter!!.itemCount == 3 }
        // The grid must list the three speakers ordered by full name.
        assertEquals(listOf("Liam Brooks", "Maya Patel", "Sofia Reyes"), (0..2).map { row(grid, it).text(R.id.txtName) })
        val i = launched(home) { row(grid, 2).findViewById<View>(R.id.root).performClick() }
        val d = start(UserDetailActivity::class.java, i)
        assertEquals("Sofia Reyes", d.text(R.id.txtUserName))
        assertEquals("Speaker", d.text(R.id.txtType))
        assertEquals("Researcher in applied machine learning.", d.text(R.id.txtBio))
        // For a speaker every connect, message and contact control must be gone.
        listOf(R.id.btnConnect, R.id.btnMessage, R.id.laysms, R.id.laycall, R.id.layEmail, R.id.layKnowsMore)
                .forEach { assertEquals(View.GONE, d.view(it).visibility) }
    }

    @Test
    fun speakerSearchMatchesEitherNameIgnoringCase() {
        val home = enter("carol@example.com")
        val v = open(home, 2, SpeakersFragment::class.java).requireView()
        val grid = v.findViewById<RecyclerView>(R.id.rvSpeakers)
        waitFor("speakers") { grid.adapter!!.itemCount == 3 }
        fun search(s: String): List<String> {
            v.findViewById<EditText>(R.id.edtSearch).setText(s)
            return (0 until grid.adapter!!.itemCount).map { row(grid, it).text(R.id.txtName) }
        }
        // Matching ignores case and can hit the last name, as RE does, or the first, as li does;
        // no match swaps the grid for the empty layout, and an empty query restores the full
        // sorted list.
        assertEquals(listOf("Sofia Reyes"), search("RE"))
        assertEquals(listOf("Liam Brooks"), search("li"))
        assertEquals(listOf<String>(), search("zz"))
        assertEquals(View.VISIBLE, v.findViewById<View>(R.id.layoutEmpty_speaker).visibility)
        assertEquals(View.GONE, grid.visibility)
        assertEquals(listOf("Liam Brooks", "Maya Patel", "Sofia Reyes"), search(""))
        assertEquals(View.GONE, v.findViewById<View>(R.id.layoutEmpty_speaker).visibility)
    }

    @Test
    fun attendeeDetailIsFetchedWithMessageAndContacts() {
        enter("carol@example.com")
        val d = detail(102)
        waitFor("details") { d.text(R.id.txtUserName) == "Bob Chen" }
        assertEquals("Attendee", d.text(R.id.txtType))
        // User 102 is already connected, so the connect button is disabled.
        assertEquals("Connected", d.text(R.id.btnConnect))
        assertFalse(d.view(R.id.btnConnect).isEnabled)
        val m = launched(d) { d.view(R.id.btnMessage).performClick() }
        assertEquals(MeetupActivity::class.java.name to 102, m.component!!.className to m.getIntExtra("user_id", 0))
        val sms = launched(d) { d.view(R.id.laysms).performClick() }
        // SMS and email use ACTION_SENDTO with smsto and mailto URIs built from the fetched phone
        // and address.
        assertEquals(Intent.ACTION_SENDTO to "smsto:+1 5551230002", sms.action to sms.dataString)
        val mail = launched(d) { d.view(R.id.layEmail).performClick() }
        assertEquals(Intent.ACTION_SENDTO to "mailto:bob@example.com", mail.action to mail.dataString)
        // ACTION_CALL is checked only after CALL_PHONE is granted to the app.
        shadowOf(app).grantPermissions(Manifest.permission.CALL_PHONE)
        val call = launched(d) { d.view(R.id.laycall).performClick() }
        assertEquals(Intent.ACTION_CALL to "tel:+1 5551230002", call.action to call.dataString)
    }

    @Test
    fun userDetailButtonsFollowWhoIsShown() {
        enter("carol@example.com")
        val own = detail(103)
        waitFor("own details") { own.text(R.id.txtUserName) == "Carol Diaz" }
        // On one's own profile both connect and message are disabled.
        assertFalse(own.view(R.id.btnConnect).isEnabled || own.view(R.id.btnMessage).isEnabled)
        for (id in listOf(101, 104)) {
            val d = detail(id)
            val u = api("get_attendee_details/$EVENT_ID/$id")["results"].asJsonObject["user_details"].asJsonObject
            waitFor("details of $id") { d.text(R.id.txtUserName) == u["first_name"].asString + " " + u["last_name"].asString }
            assertTrue(d.view(R.id.btnMessage).isEnabled)
            // Each contact row must be visible exactly when the server's matching is_accept flag
            // is true, so the test follows the seeded data instead of fixed values.
            mapOf(R.id.laysms to "is_accept_sms", R.id.laycall to "is_accept_call", R.id.layEmail to "is_accept_email").forEach { (lay, flag) ->
                assertEquals(flag, if (u[flag].asBoolean) View.VISIBLE else View.GONE, d.view(lay).visibility)
            }
        }
    }

    @Test
    fun connectRequestShowsAsBadgeForTheReceiver() {
        enter("carol@example.com")
        val d = detail(104)
        // Connect must be enabled first, meaning 103 and 104 aren't connected yet; after the click
        // it reads Requested and is disabled.
        waitFor("details") { d.text(R.id.txtUserName) == "Dan Evans" && d.view(R.id.btnConnect).isEnabled }
        d.view(R.id.btnConnect).performClick()
        waitFor("requested") { d.text(R.id.btnConnect) == "Requested" && !d.view(R.id.btnConnect).isEnabled }

        // Logging in as 104 stores that user's token, so counts reads the receiver's numbers.
        val home = enter("dan@example.com")
        val c = counts()
        assertTrue(c["connections"].asInt > 0)
        val rv = home.findViewById<RecyclerView>(R.id.rvDrawerList)
        drawerRow(home, 0)
        fun badge(i: Int) = row(rv, i).findViewById<TextView>(R.id.txtBadge)
        // Drawer row 4 (Connections) must show the connections count; row 5 (Meetups) shows its
        // count only when above zero, and every other row's badge stays INVISIBLE.
        waitFor("connections badge") { badge(4).visibility == View.VISIBLE && badge(4).text.toString() == c["connections"].asString }
        val meetups = c["meetups"].asInt
        assertEquals(if (meetups > 0) View.VISIBLE else View.INVISIBLE, badge(5).visibility)
        if (meetups > 0) assertEquals("$meetups", badge(5).text.toString())
        (0..9).filter { it != 4 && it != 5 }.forEach { assertEquals(View.INVISIBLE, badge(it).visibility) }
    }

    @Test
    fun sponsorsAndInformationOpenTheirSites() {
        val home = enter("carol@example.com")
        val v = open(home, 6, SponsorFragment::class.java).view!!
        // Each sponsor image and the layout must open an ACTION_VIEW intent for the address paired
        // with it.
        mapOf(R.id.imageview1 to "http://www.stscapital.com/", R.id.imageview2 to "http://www.manulife.com",
                R.id.imageview3 to "http://emplify.com", R.id.imageview4 to "http://www.rbc.com",
                R.id.imageview5 to "http://www.velocityglobal.com", R.id.imageview6 to "http://ceocoachinginternational.com/",
                R.id.layout1 to "https://www.hart.com").forEach { (id, url) ->
            val i = launched(home) { v.findViewById<View>(id).performClick() }
            assertEquals(Intent.ACTION_VIEW to url, i.action to i.dataString)
        }
        val info = open(home, 7, InformationFragment::class.java).requireView()
        // The website link on Information opens its address the same way.
        val i = launched(home) { info.findViewById<View>(R.id.txtwebsite).performClick() }
        assertEquals(Intent.ACTION_VIEW to "https://events.example/documents/materials/venue", i.action to i.dataString)
    }

    @Test
    fun commonActivityShowsTheScreenNamedByTitle() {
        enter("carol@example.com")
        mapOf("Agenda" to AgendaFragment::class.java, "Networking" to NetworkingFragment::class.java,
                "Connections" to ConnectionFragment::class.java, "Meetups" to MeetupsFragment::class.java).forEach { (title, cls) ->
            val c = start(CommonActivity::class.java, Intent(app, CommonActivity::class.java).putExtra("title", title))
            waitFor(title) { cls.isInstance(c.supportFragmentManager.findFragmentById(R.id.container)) }
            assertEquals(title, c.text(R.id.txtTitle))
        }
    }
}
