/*
 * Robolectric tests of the settings screens that compare three copies of the user: the local
 * database row read through `UserDao`, the server's get_user_details answer, and what each screen
 * shows. `settings` opens the Settings fragment from the drawer, `click` takes the intent a row
 * starts for a result, and `open` launches that intent by hand. `save` then presses Done, accepts
 * the confirmation and waits for the screen to close. Each screen's changes are checked both
 * locally and remotely after saving. The last test replaces the stored token so the server refuses
 * saves, and the local row must stay byte-for-byte the same.
 */
package com.event.app

import android.Manifest
import android.app.Activity
import android.app.DatePickerDialog
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.provider.MediaStore
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.CompoundButton
import android.widget.EditText
import android.widget.TextView
import com.afollestad.materialdialogs.MaterialDialog
import com.event.app.activity.*
import com.event.app.database.dao.UserDao
import com.event.app.fragment.SettingFragment
import com.event.app.models.DrawerItems
import com.event.app.models.LeadNeed
import com.event.app.models.User
import com.event.app.response.GetUserDetailsResponse
import com.event.app.utility.API_GET_USER_DETAILS_URL
import com.event.app.utility.HEADER_AUTHORIZATION
import com.event.app.utility.PREF_FILE
import com.event.app.utility.PREF_TOKEN
import com.google.gson.Gson
import kotlinx.android.synthetic.main.menu_left_drawer.*
import kotlinx.android.synthetic.main.menu_left_drawer.view.*
import org.junit.Assert.*
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowDialog
import java.io.File
import java.net.URL
import java.util.Calendar
import java.util.Locale

class SettingsJobsTest : AppTest() {

    /**
     * Reads the local row for user id 106, the account these tests log in with.
     */
    private fun stored(): User = UserDao().getUserById(106)

    /** What get_user_details answers now for the logged-in user. */
    private fun remote(a: Activity): User {
        // Authorizes with the token currently in shared preferences, so the answer follows
        // whichever login came last.
        val c = URL(API_GET_USER_DETAILS_URL).openConnection()
        c.setRequestProperty(HEADER_AUTHORIZATION, "Bearer " + a.getSharedPreferences(PREF_FILE, Context.MODE_PRIVATE).getString(PREF_TOKEN, ""))
        return Gson().fromJson(c.getInputStream().reader().readText(), GetUserDetailsResponse::class.java).userResult.user
    }

    /**
     * Measures and lays out the list at a fixed 1000 by 5000 pixels, so its rows exist without
     * idling the looper.
     */
    private fun rows(rv: RecyclerView): List<View> {
        rv.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(5000, View.MeasureSpec.EXACTLY))
        rv.layout(0, 0, 1000, 5000)
        return (0 until rv.childCount).map { rv.getChildAt(it) }
    }

    /** Logs in as Frank and opens Settings from the drawer. */
    private fun settings(home: HomeActivity = login("frank@example.com")): HomeActivity {
        // Drawer rows carry their `DrawerItems` as the view tag, which is how the Settings row is
        // found.
        rows(home.rvDrawerList).first { (it.tag as DrawerItems).title == "Settings" }.findViewById<View>(R.id.root).performClick()
        waitFor("settings") { home.supportFragmentManager.findFragmentById(R.id.container) is SettingFragment }
        return home
    }

    /** Clicks a settings row: the intent it starts. */
    private fun click(home: HomeActivity, row: Int): Intent {
        (home.supportFragmentManager.findFragmentById(R.id.container) as SettingFragment).requireView().findViewById<View>(row).performClick()
        // Settings rows start their screens for a result; reading the intent also consumes it.
        return shadowOf(home).nextStartedActivityForResult.intent
    }

    @Suppress("UNCHECKED_CAST")
    private fun open(home: HomeActivity, row: Int): Activity =
            click(home, row).let { start(Class.forName(it.component!!.className) as Class<Activity>, it) }

    /**
     * Item 0 of the photo dialog takes a camera picture and item 1 picks from the gallery; the
     * started intent is returned.
     */
    private fun photo(p: Activity, item: Int): Intent {
        p.v<View>(R.id.changeProfilePhoto).performClick()
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item)
        return shadowOf(p).nextStartedActivityForResult.intent
    }

    /** Image loader threads alive now. */
    private fun loaders() = Thread.getAllStackTraces().keys.count { it.name == "Picasso-Dispatcher" }

    private fun <T : View> Activity.v(id: Int): T = findViewById(id)

    /** Presses Done, waits for the confirmation, presses OK: the screen closes. */
    private fun save(a: Activity, message: Int) {
        a.v<View>(R.id.btnDone).performClick()
        // The wait matches only a showing dialog whose message is `message`, so a stale or
        // different dialog is not accepted.
        waitFor("confirmation") { ShadowDialog.getLatestDialog()?.takeIf { it.isShowing }?.findViewById<TextView>(android.R.id.message)?.text == a.getString(message) }
        // `button1` is the platform id of the positive button.
        ShadowDialog.getLatestDialog().findViewById<View>(android.R.id.button1).performClick()
        waitFor("closed") { a.isFinishing }
    }

    @Test
    fun settingsRowsOpenEachScreenAndRefreshStoredUser() {
        val home = login("frank@example.com")
        // Makes the local name stale, so the check below can prove that opening Settings refreshes
        // the row from the server.
        UserDao().update(stored().apply { fname = "Stale" })
        settings(home)
        val fresh = remote(home).fname
        waitFor("user refreshed") { stored().fname == fresh }
        mapOf(R.id.txtProfile to SettingProfileActivity::class, R.id.txtPrivacy to SettingPrivacyActivity::class,
                R.id.txtNotification to SettingNotificationsActivity::class, R.id.txtCalendar to SettingCalendarActivity::class,
                R.id.txtMyFlights to SettingFlightsActivity::class, R.id.txtNeeds to OnBoardingNeedsActivity::class,
                R.id.txtLeads to OnBoardingLeadsActivity::class).forEach { (row, cls) ->
            val intent = click(home, row)
            assertEquals(cls.java.name, intent.component!!.className)
            // Only the needs and leads screens receive `isFromSetting` as true.
            assertEquals(row == R.id.txtNeeds || row == R.id.txtLeads, intent.getBooleanExtra("isFromSetting", false))
        }
    }

    @Test
    fun editProfileWithCameraAndGalleryPhotosThenWithoutPhoto() {
        val home = settings()
        // Grants the permissions up front, so choosing a photo source goes straight to the camera
        // or gallery intent.
        shadowOf(home.application).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE)
        var p = open(home, R.id.txtProfile) as SettingProfileActivity
        // Counts image loader threads now, so the end of the test can show that repeated opens
        // leave none behind.
        val loaders = loaders()
        p.v<EditText>(R.id.edtFirstName).setText("Franklin")
        p.v<EditText>(R.id.edtBio).setText("Camera bio")
        var camera = photo(p, 0)
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.action)
        assertEquals("com.gns.event.provider", camera.getParcelableExtra<Uri>(MediaStore.EXTRA_OUTPUT)!!.authority)
        // Writes bytes into the file the camera intent points at before reporting success, so the
        // upload has known content to send.
        p.file!!.writeBytes(byteArrayOf(1, 2, 3))
        shadowOf(p).receiveResult(camera, Activity.RESULT_OK, null)
        save(p, R.string.setting_profile_update)
        var user = remote(home)
        assertEquals(listOf("Franklin", "Camera bio"), listOf(user.fname, user.bio))
        // The image URL the server returns must serve exactly the bytes that were uploaded.
        assertArrayEquals(byteArrayOf(1, 2, 3), URL(user.userImage).readBytes())
        assertEquals(user.userImage, stored().userImage)
        // The drawer header shows the new first name together with the surname.
        waitFor("drawer header") { home.layProfile.txtName.text.toString() == "Franklin Gale" }

        p = open(home, R.id.txtProfile) as SettingProfileActivity
        val pick = photo(p, 1)
        assertEquals(Intent.ACTION_CHOOSER, pick.action)
        val picked = File(p.filesDir, "gallery.png").apply { writeBytes(byteArrayOf(4, 5)) }
        // A gallery pick comes back as a file Uri in the result's data.
        shadowOf(p).receiveResult(pick, Activity.RESULT_OK, Intent().setData(Uri.fromFile(picked)))
        save(p, R.string.setting_profile_update)
        user = remote(home)
        assertArrayEquals(byteArrayOf(4, 5), URL(user.userImage).readBytes())

        p = open(home, R.id.txtProfile) as SettingProfileActivity
        p.v<EditText>(R.id.edtBio).setText("No new photo")
        camera = photo(p, 0)
        // A cancelled camera result keeps the image already stored, on the server and locally.
        shadowOf(p).receiveResult(camera, Activity.RESULT_CANCELED, null)
        save(p, R.string.setting_profile_update)
        assertEquals(listOf("No new photo", user.userImage), remote(home).let { listOf(it.bio, it.userImage) })
        assertEquals(user.userImage, stored().userImage)

        p = open(home, R.id.txtProfile) as SettingProfileActivity
        // A gallery pick followed by a cancelled camera attempt must still upload the picked
        // image.
        val again = photo(p, 1)
        shadowOf(p).receiveResult(again, Activity.RESULT_OK, Intent().setData(Uri.fromFile(File(p.filesDir, "again.png").apply { writeBytes(byteArrayOf(6)) })))
        camera = photo(p, 0)
        shadowOf(p).receiveResult(camera, Activity.RESULT_CANCELED, null)
        save(p, R.string.setting_profile_update)
        assertArrayEquals(byteArrayOf(6), URL(remote(home).userImage).readBytes())
        assertEquals(loaders, loaders())
    }

    @Test
    fun privacyNotificationsAndCalendarSaveTheirFlags() {
        val home = settings()
        // Snapshot taken before any change; every toggle below is set to its opposite.
        val before = stored()
        var a = open(home, R.id.txtPrivacy)
        assertEquals(before.isPrivate, a.v<CompoundButton>(R.id.swPrivacy).isChecked)
        a.v<CompoundButton>(R.id.swPrivacy).isChecked = !before.isPrivate
        a.v<CompoundButton>(R.id.swAcceptEmail).isChecked = !before.isAcceptEmail
        save(a, R.string.setting_privacy_update)

        a = open(home, R.id.txtNotification)
        a.v<CompoundButton>(R.id.swConnection_request).isChecked = !before.isNotifyConnectionRequest
        a.v<CompoundButton>(R.id.swUpcoming_events).isChecked = !before.isNotifyUpcomingEvent
        save(a, R.string.setting_notification_update)

        a = open(home, R.id.txtCalendar)
        a.v<View>(R.id.txtcalendar).performClick()
        val editor = shadowOf(a).nextStartedActivity
        // The calendar row opens the system event editor.
        assertEquals(listOf(Intent.ACTION_EDIT, "vnd.android.cursor.item/event"), listOf(editor.action, editor.type))
        a.v<CompoundButton>(R.id.swCalendar).isChecked = !before.isAutoUpdatedCalender
        save(a, R.string.setting_calender_update)

        fun flags(u: User) = listOf(u.isPrivate, u.isAcceptEmail, u.isAcceptCall, u.isAcceptSMS, u.isNotifyConnectionRequest, u.isNotifyUpcomingEvent, u.isAutoUpdatedCalender)
        // Indices 2 and 3 (accept call and accept SMS) are never touched, so they keep their
        // values and the other five flip. For example, [true, false, true, false, …] is expected
        // as [false, true, true, false, …].
        val expected = flags(before).mapIndexed { i, f -> if (i == 2 || i == 3) f else !f }
        assertEquals(expected, flags(stored()))
        assertEquals(expected, flags(remote(home)))
    }

    @Test
    fun flightsPickDatesAndSaveTheFields() {
        val home = settings()
        var a = open(home, R.id.txtMyFlights)
        // Uses next year so the picked dates lie in the future.
        val year = Calendar.getInstance().get(Calendar.YEAR) + 1
        fun pick(field: Int, day: Int) {
            a.v<View>(field).performClick()
            val picker = ShadowDialog.getLatestDialog() as DatePickerDialog
            picker.updateDate(year, Calendar.MARCH, day)
            picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
            // The field is expected to read as day, English month name and year, for example "3
            // March" followed by the year.
            waitFor("date") { a.v<EditText>(field).text.toString() == "$day March $year" }
        }
        pick(R.id.edtArrivingDate, 3)
        pick(R.id.edtDepartingDate, 7)
        a.v<EditText>(R.id.edtArrivingFlightNo).setText("BA117")
        a.v<EditText>(R.id.edtArrivingAirline).setText("British Airways")
        a.v<EditText>(R.id.edtDepartingFlight).setText("BA118")
        a.v<EditText>(R.id.edtDepartingAirline).setText("British Airways")
        save(a, R.string.setting_flight_update)
        fun fields(u: User) = listOf(u.arrivingFlightNo, u.arrivingAirline, u.arrivingDate, u.departingFlightNo, u.departingAirline, u.departingDate)
        val expected = listOf("BA117", "British Airways", "3 March $year", "BA118", "British Airways", "7 March $year")
        assertEquals(expected, fields(stored()))
        assertEquals(expected, fields(remote(home)))
        assertEquals("3 March $year", open(home, R.id.txtMyFlights).v<EditText>(R.id.edtArrivingDate).text.toString())
        // Under a French default locale the saved date must still read with the English month. The
        // finally block restores the locale so later tests are unaffected.
        val locale = Locale.getDefault()
        Locale.setDefault(Locale.FRANCE)
        try {
            a = open(home, R.id.txtMyFlights)
            pick(R.id.edtArrivingDate, 5)
            save(a, R.string.setting_flight_update)
            assertEquals("5 March $year", open(home, R.id.txtMyFlights).v<EditText>(R.id.edtArrivingDate).text.toString())
        } finally {
            Locale.setDefault(locale)
        }
    }

    @Test
    fun needsAndLeadsFromSettingsSaveAndReturn() {
        val home = settings()
        // Returns the lead ids first and the need ids second.
        fun picks(u: User) = u.lead.map { it.id } to u.need.map { it.id }
        for (row in listOf(R.id.txtNeeds, R.id.txtLeads)) {
            val (leads, needs) = picks(remote(home))
            // On the needs screen, the needs are ticked and the leads are blocked; on the leads
            // screen it is the other way round.
            val (picked, blocked) = if (row == R.id.txtNeeds) needs to leads else leads to needs
            val a = open(home, row)
            val rv = a.v<RecyclerView>(R.id.rvLead)
            // Waits until the ticks and blocks in the rows match the server's picks, compared as
            // sorted ids.
            waitFor("picks") { rows(rv).map { it.tag as LeadNeed }.let { l -> l.filter { it.isSelected }.map { it.id }.sorted() == picked.sorted() && l.filter { it.isBlocked }.map { it.id }.sorted() == blocked.sorted() } }
            // the count shows the loaded picks; a search and a cleared search keep each row's ticks and blocks
            val (label, query) = if (row == R.id.txtNeeds) " Selected Looking For" to "ing" else " Selected Knows About" to "hir"
            fun shown() = rows(rv).map { it.findViewById<CompoundButton>(R.id.chkLead).run { Triple(text.toString(), isChecked, isEnabled) } }
            val before = shown()
            assertEquals("${picked.size}$label", a.v<TextView>(R.id.txtSelectedLead).text.toString())
            a.v<EditText>(R.id.edtSearch).setText(query)
            // The search keeps the rows whose text contains the query, ignoring case, with their
            // ticks and enabled states unchanged.
            assertEquals(before.filter { it.first.contains(query, true) }, shown())
            a.v<EditText>(R.id.edtSearch).setText("")
            assertEquals(before, shown())
            // Ticks the first row that is neither picked nor blocked; Continue must then save it
            // on the server.
            val free = rows(rv).first { (it.tag as LeadNeed).run { !isSelected && !isBlocked } }
            val id = (free.tag as LeadNeed).id
            free.findViewById<View>(R.id.chkLead).performClick()
            a.v<View>(R.id.btnContinue).performClick()
            waitFor("back") { a.isFinishing }
            assertTrue(id in remote(home).let { if (row == R.id.txtNeeds) it.need else it.lead }.map { it.id })
        }
        // Frank logs out; Grace, with no picks, opens My leads on the same device
        val franks = picks(remote(home))
        // Logs out through the drawer; the home screen closes.
        rows(home.rvDrawerList).first { (it.tag as DrawerItems).title == "Logout" }.findViewById<View>(R.id.root).performClick()
        waitFor("logged out") { home.isFinishing }
        val grace = settings(login("grace@example.com"))
        val a = open(grace, R.id.txtLeads)
        val rv = a.v<RecyclerView>(R.id.rvLead)
        // The second account starts with a non-empty list in which nothing is picked or blocked.
        waitFor("Grace's list") { rows(rv).map { it.tag as LeadNeed }.let { l -> l.isNotEmpty() && l.none { it.isSelected || it.isBlocked } } }
        assertEquals("0 Selected Knows About", a.v<TextView>(R.id.txtSelectedLead).text.toString())
        val ticked = rows(rv).take(2).map { it.findViewById<View>(R.id.chkLead).performClick(); (it.tag as LeadNeed).id }
        a.v<View>(R.id.btnContinue).performClick()
        waitFor("back") { a.isFinishing }
        // Leads are saved as the two ticked ids, while needs stay empty.
        assertEquals(ticked.sorted() to listOf<Int>(), picks(remote(grace)).let { (l, n) -> l.sorted() to n })
        // Logging back in with the first account must return its own picks, unchanged by the
        // second account's session.
        assertEquals(franks, picks(remote(login("frank@example.com"))))
    }

    @Test
    fun refusedSavesShowTheErrorAndKeepTheStoredUser() {
        val home = settings()
        // `commit` writes the replacement token synchronously, so every save below sends it and
        // the server refuses it.
        home.getSharedPreferences(PREF_FILE, Context.MODE_PRIVATE).edit().putString(PREF_TOKEN, "revoked").commit()
        // Serializes the whole local row as JSON, so a change to any field shows up.
        val kept = Gson().toJson(stored())
        for ((row, change) in listOf<Pair<Int, (Activity) -> Unit>>(
                R.id.txtProfile to { a -> a.v<EditText>(R.id.edtFirstName).setText("Refused") },
                R.id.txtPrivacy to { a -> a.v<CompoundButton>(R.id.swAcceptCall).toggle() },
                R.id.txtNotification to { a -> a.v<CompoundButton>(R.id.swUpcoming_events).toggle() },
                R.id.txtCalendar to { a -> a.v<CompoundButton>(R.id.swCalendar).toggle() },
                R.id.txtMyFlights to { a -> a.v<EditText>(R.id.edtArrivingFlightNo).setText("XX1") })) {
            val a = open(home, row)
            change(a)
            a.v<View>(R.id.btnDone).performClick()
            // The refusal appears as a MaterialDialog whose content text asks the user to log in
            // again.
            waitFor("error") { (ShadowDialog.getLatestDialog() as? MaterialDialog)?.takeIf { it.isShowing }?.contentView?.text.toString() == "Please log in again" }
            ShadowDialog.getLatestDialog().dismiss()
            // After the refusal the screen stays open and the local row must equal the snapshot.
            assertFalse(a.isFinishing)
            assertEquals(kept, Gson().toJson(stored()))
        }
    }
}
