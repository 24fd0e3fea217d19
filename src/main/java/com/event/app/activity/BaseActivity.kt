/*
 * Gives subclass screens a set of shared helpers and makes the action bar's home button act like
 * the back key.
 */
package com.event.app.activity

import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.view.MenuItem

import com.event.app.net.ParamsBuilder
import com.event.app.utility.AppLogger
import com.event.app.utility.MessageUtil
import com.event.app.utility.SharedPreference

open class BaseActivity : AppCompatActivity() {
    lateinit var appLogger: AppLogger
    lateinit var gPref: SharedPreference
    lateinit var messageUtil: MessageUtil
    lateinit var paramsBuilder: ParamsBuilder

    /**
     * Subclasses must call super.onCreate before using the lateinit helpers; reading one earlier
     * throws UninitializedPropertyAccessException.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // SharedPreference is assigned as a value, so it is a single object shared by every
        // activity.
        gPref = SharedPreference
        paramsBuilder = ParamsBuilder()
        appLogger = AppLogger()
        messageUtil = MessageUtil(this)
    }

    /**
     * The Up arrow behaves like back; any other item, or a null one, goes to the default handling.
     */
    override fun onOptionsItemSelected(item: MenuItem?): Boolean {
        when (item?.itemId) {
            android.R.id.home->{
                onBackPressed()
                return true
            }
        }
        return super.onOptionsItemSelected(item)
    }

}
