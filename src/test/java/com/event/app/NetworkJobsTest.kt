/*
 * Robolectric UI tests for the networking, connections and meetup screens, checked against the
 * test server at `server.endpoint` that `AppTest` provides. Each test logs in, reaches a fragment
 * through the drawer with `open`, and reads its RecyclerView through `rows`, `names` or `labels`.
 * Where the screen should mirror server data, `serverNames` and `serverResults` fetch the same
 * JSON with the stored token and compare it. `connect`, `selectMeetup` and `askMeetup` create
 * requests as one user before a later `login` switches the token in shared preferences, so the
 * order of logins decides which user a screen shows.
 */
package com.event.app

import android.app.Activity
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.os.Looper
import android.support.design.widget.BottomSheetDialog
import android.support.design.widget.TabLayout
import android.support.v4.app.Fragment
import android.support.v7.app.AlertDialog
import android.support.v7.widget.RecyclerView
import android.support.v7.widget.Toolbar
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageButton
import android.widget.TextView
import com.event.app.activity.HomeActivity
import com.event.app.activity.MadeConnectionActivity
import com.event.app.activity.MeetupActivity
import com.event.app.activity.NetworkActivity
import com.event.app.activity.SelectMeetupActivity
import com.event.app.activity.UserDetailActivity
import com.event.app.adapter.MeetUpRequestAdapter
import com.event.app.fragment.ConnectionFragment
import com.event.app.fragment.MeetupsFragment
import com.event.app.fragment.NetworkingFragment
import com.event.app.models.User
import com.event.app.utility.EVENT_ID
import com.event.app.utility.HEADER_AUTHORIZATION
import com.event.app.utility.PREF_FILE
import com.event.app.utility.PREF_TOKEN
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import kotlinx.android.synthetic.main.activity_made_connection.*
import kotlinx.android.synthetic.main.activity_meetup.*
import kotlinx.android.synthetic.main.activity_network.*
import kotlinx.android.synthetic.main.activity_select_meetup.*
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.net.URL
import java.text.SimpleDateFormat
import java.time.Duration

/** Carol (103) and Dan (104) take part; a tall screen lays out every list row. */
@Config(qualifiers = "h2000dp")
class NetworkJobsTest : AppTest() {

    private fun View.text(id: Int) = findViewById<TextView>(id).text.toString()
    private fun Activity.text(id: Int) = findViewById<TextView>(id).text.toString()
    private fun View.shown(id: Int) = findViewById<View>(id).visibility == View.VISIBLE
    /**
     * Relies on `view!!`, so it may only be called once the fragment's view exists; `open` waits
     * for that before returning.
     */
    private fun <T : View> Fragment.v(id: Int): T = view!!.findViewById(id)

    /**
     * Idles the main looper for 20 ms so pending adapter updates and layouts run before the
     * children are read. An invisible list yields an empty list, so a hidden list compares equal
     * to no rows. Only attached children are returned, which is why the tall-screen qualifier on
     * the class matters.
     */
    private fun rows(rv: RecyclerView): List<View> {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))
        return if (rv.visibility != View.VISIBLE) listOf() else (0 until rv.childCount).map { rv.getChildAt(it) }
    }

    private fun names(rv: RecyclerView) = rows(rv).map { it.text(R.id.txtName) }

    /** Connection rows, headers as "#title". */
    private fun labels(rv: RecyclerView) =
            rows(rv).map { if (it.shown(R.id.txtHeader)) "#" + it.text(R.id.txtHeader) else it.text(R.id.txtName) }

    /**
     * Finds the header over `name` by scanning the labels before it for the last one starting with
     * "#". For example, ["#A", "x", "#B", "y"] with "y" takes 3 labels and returns "#B". A missing
     * name gives `indexOf` -1, and `take(-1)` throws.
     */
    private fun group(l: List<String>, name: String) = l.take(l.indexOf(name)).last { it.startsWith("#") }

    /** Opens the drawer and taps [title]; returns the fragment it shows. */
    private inline fun <reified T : Fragment> open(home: HomeActivity, title: String): T {
        // The toolbar's first ImageButton child is taken as the drawer toggle; the drawer row is
        // then matched by its `txtTitle` text.
        val bar = home.findViewById<Toolbar>(R.id.toolbar)
        (0 until bar.childCount).map { bar.getChildAt(it) }.first { it is ImageButton }.performClick()
        rows(home.findViewById(R.id.rvDrawerList)).first { it.text(R.id.txtTitle) == title }
                .findViewById<View>(R.id.root).performClick()
        // Waits until the container holds a `T` whose view is created, so `v` calls on the
        // returned fragment do not hit a null view.
        waitFor(title) { home.supportFragmentManager.findFragmentById(R.id.container).let { it is T && it.view != null } }
        return home.supportFragmentManager.findFragmentById(R.id.container) as T
    }

    /** Names the server lists for the caller of [home] under networking [type]. */
    private fun serverNames(home: Activity, type: String): List<String> =
        serverResults(home, "get_connection_list/$EVENT_ID/$type")["users"]
                .asJsonArray.map { it.asJsonObject.let { u -> u["first_name"].asString + " " + u["last_name"].asString } }

    /** The "results" the server gives the user of [home] for [path]. */
    private fun serverResults(home: Activity, path: String): JsonObject {
        // `path` is appended after "v1/", so it must not start with a slash.
        val c = URL(server.endpoint + "v1/" + path).openConnection()
        // Sends the token the app stored at login, or an empty bearer value if none is stored, so
        // the server answers as the user of `home`.
        c.setRequestProperty(HEADER_AUTHORIZATION, "Bearer " + home.getSharedPreferences(PREF_FILE, Context.MODE_PRIVATE).getString(PREF_TOKEN, ""))
        // Only the "results" object is returned; a reply without it fails here.
        return JsonParser().parse(c.getInputStream().reader().readText()).asJsonObject["results"].asJsonObject
    }

    /** The logged-in user taps Connect on the profile of user [to]. */
    private fun connect(to: Int) {
        // Sets both `id` and `appUserId` to `to`, because the profile screen is opened with only
        // this `User`.
        val d = start(UserDetailActivity::class.java, Intent().putExtra("user", User().apply { id = to; appUserId = to }))
        // A non-blank user name shows the profile has loaded, so Connect acts on a loaded profile.
        waitFor("profile") { d.text(R.id.txtUserName).isNotBlank() }
        d.findViewById<TextView>(R.id.btnConnect).performClick()
        // The button text turning to "Requested" is the sign that the server accepted the request.
        waitFor("request") { d.text(R.id.btnConnect) == "Requested" }
    }

    private fun selectMeetup(to: Int, section: Int): SelectMeetupActivity {
        val s = start(SelectMeetupActivity::class.java, Intent().putExtra("user_id", to).putExtra("section_id", section))
        // 17 rows are the half-hourly slots from 09:00 to 17:00 that the slot test spells out.
        waitFor("slots") { s.rvList.adapter!!.itemCount == 17 }
        return s
    }

    /** The logged-in user asks user [to] for a meetup in section 302, or on [s], at [slot] of the day under button [day]. */
    private fun askMeetup(to: Int, day: Int, slot: Int, s: SelectMeetupActivity = selectMeetup(to, 302)) {
        s.findViewById<View>(day).performClick()
        // Goes through `rows`, so the slot index counts only laid-out children of the day just
        // chosen.
        rows(s.rvList)[slot].findViewById<View>(R.id.txtSelect).performClick()
        s.btnRequest.performClick()
        // Retries a positive click on any showing AlertDialog on each poll until the screen
        // finishes, because the confirmation appears only after the server answers.
        waitFor("confirmation") {
            (ShadowDialog.getLatestDialog() as? AlertDialog)?.takeIf { it.isShowing }?.getButton(DialogInterface.BUTTON_POSITIVE)?.performClick()
            s.isFinishing
        }
    }

    @Test
    fun networkingTabsAndSearchShowTheServersListsAndOpenTheUser() {
        val home = login("carol@example.com")
        val f = open<NetworkingFragment>(home, "Networking")
        val rv = f.v<RecyclerView>(R.id.rvConnections)
        // Fetches the server's list once, then waits until the rendered names equal it in the same
        // order.
        fun shows(type: String) = serverNames(home, type).let { want -> waitFor(type) { names(rv) == want } }
        shows("suggested")
        // Tab 2 is expected to load the "needs" list and tab 1 the "industry" list.
        f.v<TabLayout>(R.id.tabLayout).getTabAt(2)!!.select()
        shows("needs")
        assertTrue(names(rv).containsAll(listOf("Bob Chen", "Dan Evans")))
        f.v<TabLayout>(R.id.tabLayout).getTabAt(1)!!.select()
        shows("industry")
        f.v<EditText>(R.id.edtSearch).setText("fox")
        // The search narrows the industry list to the single name containing "fox".
        waitFor("search") { names(rv) == listOf("Erin Fox") }
        f.v<EditText>(R.id.edtSearch).setText("")
        shows("industry")
        rows(rv).first { it.text(R.id.txtName) == "Bob Chen" }.findViewById<View>(R.id.root).performClick()
        // `nextStartedActivity` consumes the recorded intent, so each later check sees only newer
        // starts.
        val detail = shadowOf(home).nextStartedActivity
        assertEquals(UserDetailActivity::class.java.name, detail.component!!.className)
        assertEquals(102, (detail.getSerializableExtra("user") as User).appUserId)
    }

    @Test
    fun connectionsAreGroupedBySenderAndStatusSearchedAndOpened() {
        val home = login("carol@example.com")
        connect(105) // sent by Carol; the seed has Alice -> Carol pending and Carol -> Bob accepted
        val f = open<ConnectionFragment>(home, "Connections")
        val rv = f.v<RecyclerView>(R.id.rvConnections)
        waitFor("list") { "Erin Fox" in labels(rv) }
        val l = labels(rv)
        val heads = listOf("#Sent Requests", "#Pending Requests", "#My Connections")
        assertEquals(heads, l.filter { it.startsWith("#") })
        // Each example row must fall under its own header: a sent, a pending and an accepted
        // connection.
        assertEquals(heads, listOf("Erin Fox", "Alice Walker", "Bob Chen").map { group(l, it) })
        // A header row starts nothing, so `null` is compared with `null`. A pending row opens the
        // answer screen, and the other rows open the profile.
        for ((row, screen) in listOf("#Sent Requests" to null, "Alice Walker" to MadeConnectionActivity::class.java,
                "Erin Fox" to UserDetailActivity::class.java, "Bob Chen" to UserDetailActivity::class.java)) {
            rows(rv)[labels(rv).indexOf(row)].findViewById<View>(R.id.root).performClick()
            // The row label is passed as the assertion message, so a failure names the row that
            // went wrong.
            assertEquals(row, screen?.name, shadowOf(home).nextStartedActivity?.component?.className)
        }
        f.v<EditText>(R.id.edtSearch).setText("ali")
        // A search keeps all three headers even when a group has no matching row.
        assertEquals(listOf("#Sent Requests", "#Pending Requests", "Alice Walker", "#My Connections"), labels(rv))
        f.v<EditText>(R.id.edtSearch).setText("")
        // Clearing the search must restore exactly the list first captured.
        assertEquals(l, labels(rv))
        f.v<View>(R.id.btn_seeYourSuggestion).performClick()
        waitFor("suggestions") { home.supportFragmentManager.findFragmentById(R.id.container) is NetworkingFragment }
    }

    @Test
    fun answeringARequestDeclineClosesAcceptShowsBothUsersAndSharedInterests() {
        // The first pass declines and the second accepts. Each pass sends a new request from user
        // 103 to user 104, so a declined request must not block a new one.
        for (accept in listOf(false, true)) {
            login("carol@example.com")
            connect(104)
            // Logging in again replaces the stored token, so the following screens show user 104.
            val home = login("dan@example.com")
            val f = open<ConnectionFragment>(home, "Connections")
            val rv = f.v<RecyclerView>(R.id.rvConnections)
            waitFor("request") { "Carol Diaz" in labels(rv) }
            assertEquals("#Pending Requests", group(labels(rv), "Carol Diaz"))
            rows(rv)[labels(rv).indexOf("Carol Diaz")].findViewById<View>(R.id.root).performClick()
            val asked = shadowOf(home).nextStartedActivity
            // The intent the list started is launched by hand, because Robolectric only records
            // it.
            val made = start(MadeConnectionActivity::class.java, asked)
            assertEquals("Carol Diaz", made.txtName.text.toString())
            (if (accept) made.btnAccept else made.btnDecline).performClick()
            waitFor("answer") { made.isFinishing }
            // Delivers a result to the home activity, as returning from the answer screen would,
            // so the list reloads.
            shadowOf(home).receiveResult(asked, Activity.RESULT_CANCELED, null)
            if (!accept) {
                assertNull(shadowOf(made).nextStartedActivity)
                waitFor("reload") { "Carol Diaz" !in labels(rv) }
                f.v<EditText>(R.id.edtSearch).setText("carol")
                // After the decline, searching for the sender's name leaves only the "#My
                // Connections" header with no rows under it.
                assertEquals(listOf("#My Connections"), labels(rv))
            } else {
                // Accepting starts a `NetworkActivity`, which shows the receiver as sender, the
                // requester as receiver, and their shared interests in order.
                val net = next(made) as NetworkActivity
                assertEquals("Dan Evans", net.txtSenderName.text.toString())
                assertEquals("Carol Diaz", net.txtReceiverName.text.toString())
                assertEquals(listOf("Marketing", "Finance"),
                        (0 until net.layInterest.childCount).map { net.layInterest.getChildAt(it).text(R.id.txtInterest) })
                waitFor("reload") { group(labels(rv), "Carol Diaz") == "#My Connections" }
            }
        }
    }

    @Test
    fun meetupsByDayAndThePendingIncomingOneAnsweredFromTheSheet() {
        val carol = login("carol@example.com")
        // Slot 12 on the third day button is 9 + 12 / 2 = 15:00; slot 13 is 15:30.
        askMeetup(104, R.id.btn3, 12) // 25 Sep 15:00
        askMeetup(104, R.id.btn3, 13) // 25 Sep 15:30
        val mine = open<MeetupsFragment>(carol, "Meetups")
        assertNotNull(carol.findViewById<Toolbar>(R.id.toolbar).menu.findItem(R.id.action_today))
        // a (re)load ends on the first day, 23 Sep 2018
        fun loaded(f: MeetupsFragment) = waitFor("meetups") { f.v<TextView>(R.id.txtDate).text.startsWith("Sunday, 23 September") }
        // Taps a day button and compares the session names listed for it.
        fun day(f: MeetupsFragment, btn: Int, want: List<String>) {
            f.v<View>(btn).performClick()
            assertEquals(want, names(f.v(R.id.rvSessionList)))
        }
        loaded(mine)
        day(mine, R.id.btn3, listOf("Meetup request sent to Dan Evans", "Meetup request sent to Dan Evans"))
        // Compares the latest dialog before and after the tap by identity, so any new dialog fails
        // the check.
        fun tapOpensNoSheet(rv: RecyclerView) = ShadowDialog.getLatestDialog().let {
            rows(rv)[0].findViewById<View>(R.id.root).performClick()
            assertSame(it, ShadowDialog.getLatestDialog())
        }
        tapOpensNoSheet(mine.v(R.id.rvSessionList)) // her own request

        // Logs in as user 104, the receiver of both requests.
        val f = open<MeetupsFragment>(login("dan@example.com"), "Meetups")
        val rv = f.v<RecyclerView>(R.id.rvSessionList)
        loaded(f)
        day(f, R.id.btn2, listOf("Meetup with Alice Walker"))
        tapOpensNoSheet(rv) // accepted
        day(f, R.id.btn1, listOf<String>())
        // A day without meetups shows the `layEmpty` view instead of the list.
        assertEquals(View.VISIBLE, f.v<View>(R.id.layEmpty).visibility)
        val asked = "Meetup request from Carol Diaz"
        val met = "Meetup with Carol Diaz"
        day(f, R.id.btn3, listOf(asked, asked))
        assertEquals(listOf("03:00 PM", "03:30 PM"), rows(rv).map { it.text(R.id.txtTime) })
        // Cancel leaves both requests. Accepting row 0 turns it into a meetup. Declining what is
        // now row 1 removes it.
        for ((row, action, want) in listOf(Triple(0, R.id.txtCancel, listOf(asked, asked)),
                Triple(0, R.id.txtAccept, listOf(met, asked)), Triple(1, R.id.txtDecline, listOf(met)))) {
            rows(rv)[row].findViewById<View>(R.id.root).performClick()
            val sheet = ShadowDialog.getLatestDialog() as BottomSheetDialog
            assertTrue(sheet.isShowing)
            sheet.findViewById<View>(action)!!.performClick()
            assertFalse(sheet.isShowing)
            // Accept and decline reload the list, which jumps back to the first day, so the test
            // waits for the reload and then selects the third day again.
            if (action != R.id.txtCancel) loaded(f)
            day(f, R.id.btn3, want)
        }
    }

    /** A phone-sized screen, where the pager's page margin leaves it a pixel short of a whole page. */
    @Test
    @Config(qualifiers = "w360dp-h640dp-xhdpi")
    fun askingForAMeetupTakesAFloorSectionBeforeContinue() {
        // Meetups with user 102 start from the floor plans; the first page is the third floor.
        val carol = login("carol@example.com")
        val m = start(MeetupActivity::class.java, Intent().putExtra("user_id", 102))
        // Waits for both floor pages before reading the section list.
        waitFor("floor plans") { m.viewPager.adapter?.count == 2 }
        // Each section row is read as its radio button text followed by the floor text.
        fun sections() = rows(m.rvLocation).map { it.text(R.id.rgBtn) + " " + it.text(R.id.text) }
        assertEquals("Third Floor", m.txtPlaceName.text.toString())
        assertEquals(listOf("A Floor 3", "B Floor 3", "C Floor 3"), sections())
        // Continue stays disabled until a section is picked.
        assertFalse(m.btnContinue.isEnabled)
        rows(m.rvLocation)[0].findViewById<View>(R.id.rgBtn).performClick()
        assertTrue(m.btnContinue.isEnabled)
        fun floor(dot: Int, name: String, want: List<String>) {
            (m.indicator.getChildAt(0) as ViewGroup).getChildAt(dot).performClick()
            // Idles a whole second so the pager's scroll settles and the current page and its
            // sections update.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
            assertEquals(dot, m.viewPager.currentItem)
            assertEquals(name, m.txtPlaceName.text.toString())
            assertEquals(want, sections())
            // Changing floor clears the pick, even when returning to a floor picked before.
            assertFalse(m.btnContinue.isEnabled)
        }
        floor(1, "Fourth Floor", listOf("A Floor 4", "B Floor 4"))
        floor(0, "Third Floor", listOf("A Floor 3", "B Floor 3", "C Floor 3"))
        floor(1, "Fourth Floor", listOf("A Floor 4", "B Floor 4"))
        rows(m.rvLocation)[1].findViewById<View>(R.id.rgBtn).performClick()
        assertTrue(m.btnContinue.isEnabled)
        m.btnContinue.performClick()
        assertTrue(m.isFinishing)
        val next = next(m) as SelectMeetupActivity
        // The second section on the fourth floor must reach the slot screen as section 402, with
        // the same user.
        assertEquals(402 to 102, next.intent.getIntExtra("section_id", 0) to next.intent.getIntExtra("user_id", 0))
        waitFor("slots") { next.rvList.adapter!!.itemCount == 17 }
        // Passes the already started slot screen so `askMeetup` books on it instead of opening a
        // new one.
        askMeetup(102, R.id.btn1, 0, next) // 23 Sep 09:00
        // Exactly one stored meetup with user 102 must exist; `single` fails on zero or several.
        val stored = serverResults(carol, "meetup/get_meetup_list/$EVENT_ID")["meetups"].asJsonArray.map { it.asJsonObject }
                .single { it["meetup_user_id"].asInt == 102 }
        assertEquals("Fourth Floor B", stored["floor_name"].asString + " " + stored["section_name"].asString)
    }

    @Test
    fun slotsRunHalfHourlyFromNineToFiveOneIsChosenRequestedAndThenMarkedBooked() {
        login("carol@example.com")
        val s = selectMeetup(104, 401)
        s.btn4.performClick()
        val fmt = SimpleDateFormat("yyyy-MM-dd HH:mm")
        // Slot index i maps to hour 9 + i / 2 and minute i % 2 * 30. For example, i = 3 gives
        // 10:30 and i = 16 gives 17:00, so there are 17 slots on the chosen day.
        assertEquals((0..16).map { "2018-09-26 %02d:%02d".format(9 + it / 2, it % 2 * 30) },
                (s.rvList.adapter as MeetUpRequestAdapter).items.map { fmt.format(it.mTime) })
        val before = ShadowDialog.getLatestDialog()
        s.btnRequest.performClick()
        // Requesting with no slot shows a toast and opens no dialog; the latest dialog stays the
        // same object.
        assertEquals("Please select slot time", ShadowToast.getTextOfLatestToast())
        assertSame(before, ShadowDialog.getLatestDialog())
        rows(s.rvList)[2].findViewById<View>(R.id.txtSelect).performClick()
        rows(s.rvList)[14].findViewById<View>(R.id.txtSelect).performClick()
        // Picking slot 14 after slot 2 leaves only slot 14 selected, so one slot is chosen at a
        // time.
        assertEquals(listOf(14), rows(s.rvList).indices.filter { rows(s.rvList)[it].text(R.id.txtSelect) == "Selected" })
        s.btnRequest.performClick()
        waitFor("confirmation") { ShadowDialog.getLatestDialog() is AlertDialog }
        val ok = ShadowDialog.getLatestDialog() as AlertDialog
        assertEquals("Your meetup request has been sent.", ok.findViewById<TextView>(android.R.id.message)!!.text.toString())
        ok.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        waitFor("closed") { s.isFinishing }

        login("dan@example.com")
        val d = selectMeetup(103, 401)
        d.btn4.performClick()
        // A booked slot shows its detail layout with a name; a free slot shows the text of its
        // select button.
        val marks = rows(d.rvList).map { if (it.shown(R.id.layDetail)) it.text(R.id.txtName) else it.text(R.id.txtSelect) }
        assertEquals("Meetup request from Carol Diaz", marks[14])
        // Every slot except 14 must still read "Select this slot" for the other user.
        assertEquals(listOf("Select this slot"), marks.filterIndexed { i, _ -> i != 14 }.distinct())
        d.btn2.performClick()
        // Slot 11 on the second day is 9 + 5 = 14:30, booked in the seed data.
        assertEquals("Meetup with Alice Walker", rows(d.rvList)[11].text(R.id.txtName)) // 24 Sep 14:30, seeded
    }
}
