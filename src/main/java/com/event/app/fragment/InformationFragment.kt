/*
 * Shows a static information screen whose website text view opens a fixed venue URL through an
 * ACTION_VIEW intent, and sets the host toolbar title on every resume.
 */
package com.event.app.fragment

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.event.app.R
import com.event.app.activity.HomeActivity
import kotlinx.android.synthetic.main.fragment_information.*
import org.jetbrains.anko.sdk25.coroutines.onClick

class InformationFragment : BaseFragment() {
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_information, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        txtwebsite.onClick {
            val url = "https://events.example/documents/materials/venue"
            callUrl(url)
        }
    }

    fun callUrl(url: String) {
        // The URL is parsed unchanged, and startActivity throws ActivityNotFoundException if no
        // installed app can handle the view intent.
        startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
    }

    override fun onResume() {
        super.onResume()
        // The title is only set when the host is HomeActivity; any other host keeps its own title.
        if (activity is HomeActivity) {

            (activity as HomeActivity).setToolbarTitle(getString(R.string.menu_information))
        }
    }

}
