package com.event.app

import android.app.Activity
import android.content.Intent
import android.os.Looper
import backend.BackendServer
import com.event.app.activity.HomeActivity
import com.event.app.activity.LoginActivity
import kotlinx.android.synthetic.main.activity_login.*
import org.junit.Assert.assertTrue
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** Base of the tests: one backend stand-in for the run, the app's endpoint setting pointed at it. */
@RunWith(RobolectricTestRunner::class)
abstract class AppTest {

    companion object {
        val server: BackendServer by lazy {
            BackendServer().start().also { System.setProperty("event.api.endpoint", it.endpoint) }
        }
    }

    init {
        server
    }

    /** Idles the main looper until the condition holds (loopj answers on its own threads). */
    fun waitFor(what: String = "condition", condition: () -> Boolean) {
        val end = System.currentTimeMillis() + 10000
        while (true) {
            shadowOf(Looper.getMainLooper()).idle()
            if (condition()) return
            assertTrue("timed out waiting for $what", System.currentTimeMillis() < end)
            Thread.sleep(10)
        }
    }

    fun <T : Activity> start(cls: Class<T>, intent: Intent? = null): T =
            Robolectric.buildActivity(cls, intent).setup().get()

    /** Logs in through LoginActivity as a seeded attendee and returns the HomeActivity it opens. */
    fun login(email: String = "alice@example.com", password: String = "Password1"): HomeActivity {
        val login = start(LoginActivity::class.java)
        login.edtEmail.setText(email)
        login.edtPassword.setText(password)
        login.btnLogin.performClick()
        waitFor("login") { login.isFinishing }
        return next(login) as HomeActivity
    }

    /** The next activity [from] started, built from its intent. */
    @Suppress("UNCHECKED_CAST")
    fun next(from: Activity): Activity {
        val intent = shadowOf(from).nextStartedActivity
        return start(Class.forName(intent.component!!.className) as Class<Activity>, intent)
    }
}
