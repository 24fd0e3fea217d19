package com.event.app

import android.app.Activity
import android.content.Intent
import android.os.Looper
import backend.BackendServer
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

    /** The next activity [from] started, built from its intent. */
    @Suppress("UNCHECKED_CAST")
    fun next(from: Activity): Activity {
        val intent = shadowOf(from).nextStartedActivity
        return start(Class.forName(intent.component!!.className) as Class<Activity>, intent)
    }
}
