package com.event.app

import com.event.app.activity.LoginActivity
import com.event.app.activity.SplashActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import kotlinx.android.synthetic.main.menu_left_drawer.*
import kotlinx.android.synthetic.main.menu_left_drawer.view.*
import org.junit.Test

class StartTest : AppTest() {

    @Test
    fun splashOpensLoginWithoutStoredLogin() {
        val splash = start(SplashActivity::class.java)
        assertTrue(splash.isFinishing)
        assertEquals(LoginActivity::class.java, next(splash).javaClass)
    }

    @Test
    fun loginLandsOnHomeWithNameInDrawer() {
        val home = login()
        waitFor("drawer header") { home.layProfile.txtName.text.toString() == "Alice Walker" }
    }
}
