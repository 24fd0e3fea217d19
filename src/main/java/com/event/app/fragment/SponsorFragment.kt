/*
 * Shows a static sponsor layout where tapping any of six images, or one linear layout, opens a
 * fixed web address in whichever app handles viewing it. onCreateView inflates the layout, then
 * onViewCreated finds each view by id and gives it a click handler that passes its address to
 * callUrl. On each resume the host toolbar title is set, but only when the host is a HomeActivity.
 */
package com.event.app.fragment

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.support.v4.app.Fragment
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import com.event.app.R
import com.event.app.activity.HomeActivity
import org.jetbrains.anko.sdk25.coroutines.onClick

class SponsorFragment : Fragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_sponsor, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        view.findViewById<ImageView>(R.id.imageview1).onClick {
            callUrl("http://www.stscapital.com/")
        }
        view.findViewById<ImageView>(R.id.imageview2).onClick {
            callUrl("http://www.manulife.com")
         }
        view.findViewById<ImageView>(R.id.imageview3).onClick {
            callUrl("http://emplify.com")
        }
        view.findViewById<ImageView>(R.id.imageview4).onClick {
            callUrl("http://www.rbc.com")
        }
        view.findViewById<ImageView>(R.id.imageview5).onClick {
            callUrl("http://www.velocityglobal.com")
        }
        view.findViewById<ImageView>(R.id.imageview6).onClick {
            callUrl("http://ceocoachinginternational.com/")
        }
        view.findViewById<LinearLayout>(R.id.layout1).onClick {
            callUrl("https://www.hart.com")
        }
    }

    /**
     * Parses the address into a Uri and wraps it in an ACTION_VIEW intent, so the system chooses
     * the app that opens it.
     */
    fun callUrl(url: String) {
        startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
    }

    /**
     * The safe cast leaves the title unchanged under any other host instead of throwing. Running
     * on every resume restores the title when the user comes back to this screen.
     */
    override fun onResume() {
        super.onResume()
        (activity as? HomeActivity)?.setToolbarTitle(getString(R.string.menu_sponsors))
    }
}
