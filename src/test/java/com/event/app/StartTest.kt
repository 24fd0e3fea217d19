/*
 * Checks the app's first screens through helpers inherited from AppTest: the splash hand-off to
 * LoginActivity, the user's name in the drawer header after login, and each screen's toolbar. The
 * toolbar test opens four screens and applies the same checks to each one: exactly one visible
 * title, light title text, a navigation icon, and a light control colour.
 */
package com.event.app

import android.content.Intent
import android.graphics.Color
import android.support.v7.widget.Toolbar
import android.widget.TextView
import com.event.app.activity.LoginActivity
import com.event.app.activity.MeetupActivity
import com.event.app.activity.RegisterActivity
import com.event.app.activity.SplashActivity
import com.event.app.activity.TermsAndConditionActivity
import com.event.app.models.User
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import kotlinx.android.synthetic.main.menu_left_drawer.*
import kotlinx.android.synthetic.main.menu_left_drawer.view.*
import org.junit.Test

class StartTest : AppTest() {

    @Test
    fun splashOpensLoginWithoutStoredLogin() {
        val splash = start(SplashActivity::class.java)
        // isFinishing is true once finish() has been called, so the splash must close itself
        // rather than stay open.
        assertTrue(splash.isFinishing)
        assertEquals(LoginActivity::class.java, next(splash).javaClass)
    }

    @Test
    fun loginLandsOnHomeWithNameInDrawer() {
        val home = login()
        waitFor("drawer header") { home.layProfile.txtName.text.toString() == "Alice Walker" }
    }

    @Test
    fun toolbarsShowOnlyTheScreensOwnTitleLightOnTheBar() {
        val home = login()
        // Light means fully opaque with red, green and blue summing above 600 of 765. White (765)
        // passes, but a grey of 128 per channel (384) fails.
        fun light(c: Int) = Color.alpha(c) == 255 && Color.red(c) + Color.green(c) + Color.blue(c) > 600
        for ((a, title) in listOf(home to "Now", start(RegisterActivity::class.java, Intent().putExtra("user", User())) to "Register",
                start(TermsAndConditionActivity::class.java) to "Terms and Conditions",
                start(MeetupActivity::class.java, Intent().putExtra("user_id", 102)) to "Meetup")) {
            val bar = a.findViewById<Toolbar>(R.id.toolbar)
            // Only direct TextView children that are shown, non-empty and not fully transparent
            // count. Requiring the list to equal just the title rules out any second visible text.
            val shown = (0 until bar.childCount).map { bar.getChildAt(it) }.filterIsInstance<TextView>()
                    .filter { it.isShown && it.text.isNotEmpty() && Color.alpha(it.currentTextColor) > 0 }
            assertEquals(listOf(title), shown.map { it.text.toString() })
            // The title is the failure message so the failing screen is named. shown[0] exists
            // because the list check above passed.
            assertTrue(title, light(shown[0].currentTextColor) && bar.navigationIcon != null)
            // the navigation icon is tinted with the bar's control colour
            val control = bar.context.obtainStyledAttributes(intArrayOf(android.support.v7.appcompat.R.attr.colorControlNormal))
            assertTrue(title, light(control.getColor(0, 0)))
            // The TypedArray is recycled only after getColor has read it.
            control.recycle()
        }
    }
}
