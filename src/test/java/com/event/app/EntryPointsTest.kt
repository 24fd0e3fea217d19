/*
 * Drives the entry points that need no login under Robolectric: the push-message service, the
 * token-refresh service, the new-password screen, the floating menu screen and the list adapter.
 * For push messages, push resets the notification manager and the recorded broadcasts, delivers
 * one RemoteMessage and returns the one notification left. target then unwraps the intent its
 * PendingIntent carries, so a test can check or start the screen a tap would open.
 */
package com.event.app

import android.app.Activity
import android.app.Notification
import android.app.NotificationManager
import android.content.Context
import android.os.Looper
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.TextView
import com.event.app.activity.CommonActivity
import com.event.app.activity.FabMenuActivity
import com.event.app.activity.NewPasswordActivity
import com.event.app.adapter.Adapter
import com.event.app.fcm.MyFirebaseInstanceIDService
import com.event.app.fcm.MyFirebaseMessagingService
import com.event.app.fragment.AgendaFragment
import com.event.app.fragment.NowFragment
import com.google.firebase.iid.FirebaseInstanceId
import com.google.firebase.messaging.RemoteMessage
import kotlinx.android.synthetic.main.activity_fab_menu.*
import kotlinx.android.synthetic.main.activity_new_password.*
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog
import java.time.Duration

class EntryPointsTest : AppTest() {

    /**
     * A getter, so each use looks up the application of the running test rather than keeping one
     * from an earlier test.
     */
    private val app get() = RuntimeEnvironment.getApplication()
    private val manager get() = app.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager

    /** Hands a push message to the service; returns the notification shown, if any. */
    private fun push(type: String?, title: String? = "Hello", body: String? = "News",
                     data: Map<String, String> = if (type == null) emptyMap() else mapOf("type" to type)): Notification? {
        // Clearing first means singleOrNull and broadcasts see only what this one message
        // produced; singleOrNull also yields null when two notifications were shown, so a test
        // expecting one fails then too.
        manager.cancelAll()
        shadowOf(app).clearBroadcastIntents()
        Robolectric.setupService(MyFirebaseMessagingService::class.java)
                .onMessageReceived(RemoteMessage(data, RemoteMessage.Notification(title, body)))
        return shadowOf(manager).allNotifications.singleOrNull()
    }

    /**
     * The shadow keeps the Intent the PendingIntent was built from, which is what tapping the
     * notification would send.
     */
    private fun target(n: Notification) = shadowOf(n.contentIntent).savedIntent

    private fun broadcasts() = shadowOf(app).broadcastIntents.map { it.action }

    @Test
    fun pushMessageOpensCommonActivityOnItsScreen() {
        val n = push("upcoming_event")!!
        assertEquals("Hello", n.extras.getString(Notification.EXTRA_TITLE))
        assertEquals("News", n.extras.getString(Notification.EXTRA_TEXT))
        assertEquals(listOf("Event_UpdateScreen"), broadcasts())
        val intent = target(n)
        assertEquals(CommonActivity::class.java.name, intent.component!!.className)
        val common = start(CommonActivity::class.java, intent)
        assertEquals("Agenda", common.findViewById<TextView>(R.id.txtTitle).text.toString())
        assertTrue(common.supportFragmentManager.findFragmentById(R.id.container) is AgendaFragment)
        // push cancels earlier notifications, so this second message is read on its own;
        // session_changed must land on the Now screen instead of Agenda.
        val now = start(CommonActivity::class.java, target(push("session_changed")!!))
        assertTrue(now.supportFragmentManager.findFragmentById(R.id.container) is NowFragment)
    }

    @Test
    fun eachMessageTypeTargetsItsScreen() {
        // Keys mix upper and lower case, so the test fixes the exact spelling each type is matched
        // by; the null key sends data with no type entry at all, which falls back to Now, as do
        // other entries without a type below. Connection types must broadcast Event_connection
        // before Event_UpdateScreen, all others only Event_UpdateScreen.
        mapOf("meetup_request" to "Meetups", "MEETUP_REQUEST_ACCEPTED" to "Meetups",
                "connection_request" to "Connections", "Connection_Request_Accepted" to "Connections",
                "upcoming_event" to "Agenda", "session_changed" to "Now", null to "Now").forEach { (type, screen) ->
            assertEquals("$type", screen, target(push(type)!!).getStringExtra("title"))
            val sent = if (screen == "Connections") listOf("Event_connection", "Event_UpdateScreen") else listOf("Event_UpdateScreen")
            assertEquals("$type", sent, broadcasts())
        }
        assertEquals("Now", target(push(null, data = mapOf("id" to "7"))!!).getStringExtra("title"))
    }

    @Test
    fun notificationWithoutTitleOrBodyShowsNone() {
        // A missing title or a missing body each suppresses the notification.
        assertNull(push("meetup_request", title = null))
        assertNull(push("meetup_request", body = null))
        manager.cancelAll()
        // A message built from data alone has no notification part and must show nothing either.
        Robolectric.setupService(MyFirebaseMessagingService::class.java)
                .onMessageReceived(RemoteMessage(mapOf("type" to "meetup_request")))
        assertTrue(shadowOf(manager).allNotifications.isEmpty())
    }

    @Test
    fun refreshedTokenIsHandled() {
        Robolectric.setupService(MyFirebaseInstanceIDService::class.java).onTokenRefresh()
        val token = FirebaseInstanceId.getInstance().token!!
        // Exactly one line is expected under that tag, carrying the current instance token.
        assertEquals(listOf("Refreshed token: $token"), ShadowLog.getLogsForTag("InstanceIDService").map { it.msg })
    }

    @Test
    fun newPasswordRejectsEmptyAndInvalidAndClosesOnValid() {
        val screen = start(NewPasswordActivity::class.java)
        screen.btnDone.performClick()
        assertEquals(screen.getString(R.string.please_enter_value), screen.tlNewPassword.error)
        // Differs from the accepted value below only by its lowercase first letter, so a password
        // without a capital is refused with the second error and the screen stays open.
        screen.edtNewPassword.setText("password1")
        screen.btnDone.performClick()
        assertEquals(screen.getString(R.string.please_enter_valid_password), screen.tlNewPassword.error)
        assertFalse(screen.isFinishing)
        screen.edtNewPassword.setText("Password1")
        screen.btnDone.performClick()
        assertTrue(screen.isFinishing)
    }

    @Test
    fun fabMenuOpensThenClosesOnButtonOrBackAndFinishes() {
        listOf<(FabMenuActivity) -> Unit>({ it.btnFab.performClick() }, { it.onBackPressed() }).forEach { close ->
            val fab = start(FabMenuActivity::class.java)
            assertEquals(View.VISIBLE, fab.floatingView.visibility)
            close(fab)
            assertEquals(View.INVISIBLE, fab.floatingView.visibility)
            // The view is hidden right after the close, but finishing is only checked once 400 ms
            // of posted work has run on the main looper.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400))
            assertTrue(fab.isFinishing)
        }
    }

    @Test
    fun adapterPushesAtTopAndPopsBottom() {
        val host = Robolectric.buildActivity(Activity::class.java).setup().get()
        val adapter = Adapter(arrayListOf("a", "b", "c"))
        // With no item animator, removed rows leave the list at once instead of staying as
        // children while they animate out, so childCount matches the data.
        val list = RecyclerView(host).apply { layoutManager = LinearLayoutManager(host); itemAnimator = null; this.adapter = adapter }
        host.setContentView(list)
        fun rows(): List<String> {
            // Adapter changes only request a layout; waiting for it to finish makes the visible
            // children reflect the data.
            waitFor { !list.isLayoutRequested }
            return (0 until list.childCount).map { (list.getChildAt(it) as TextView).text.toString() }
        }
        assertEquals(listOf("a", "b", "c"), rows())
        // push inserts at position 0 and pop removes the last item: a, b, c becomes d, a, b, c,
        // and two pops leave d, a.
        adapter.push("d")
        assertEquals(listOf("d", "a", "b", "c"), rows())
        adapter.pop()
        adapter.pop()
        assertEquals(listOf("d", "a"), rows())
    }
}
