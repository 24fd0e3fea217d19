/*
 * Base fragment whose onCreate sets up shared helpers for subclasses: the SharedPreference object,
 * a new ParamsBuilder and AppLogger, and a MessageUtil bound to the host activity.
 */
package com.event.app.fragment

import android.os.Bundle
import android.support.v4.app.Fragment
import android.view.MenuItem
import android.view.View

import com.event.app.net.ParamsBuilder
import com.event.app.utility.AppLogger
import com.event.app.utility.MessageUtil
import com.event.app.utility.SharedPreference

open class BaseFragment : Fragment() {

    lateinit var gPref : SharedPreference
    lateinit var paramsBuilder: ParamsBuilder
    lateinit var appLogger: AppLogger
    lateinit var messageUtil: MessageUtil

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        gPref= SharedPreference
        this.paramsBuilder = ParamsBuilder()
        this.appLogger= AppLogger()
        // The fragment is attached by onCreate, so activity is non-null here. Subclasses must not
        // read these lateinit helpers before onCreate.
        this.messageUtil= MessageUtil( activity!! )
    }

    override fun onOptionsItemSelected(item: MenuItem?): Boolean {
        // The toolbar home item is consumed by returning true. Every other item, or a null item,
        // falls through to the superclass.
        return when (item?.itemId) {
            android.R.id.home -> {
                onBackPressed()
                true
            }
            else -> super.onOptionsItemSelected(item)
        }
    }

    // The support library's Fragment has no requireView.
    fun requireView(): View = view!!

    private fun onBackPressed() {
    }
}
