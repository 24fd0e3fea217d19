package com.event.app.activity

import android.os.Bundle
import com.event.app.utility.PREF_ISLOGIN
import org.jetbrains.anko.intentFor

/**
 * Launcher: opens Home with a stored login, otherwise Login, then finishes.
 */
class SplashActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (gPref.getSharedPreferenceBoolean(this, PREF_ISLOGIN, false)) {
            startActivity(intentFor<HomeActivity>())
        } else {
            startActivity(intentFor<LoginActivity>())
        }
        finish()
    }
}
