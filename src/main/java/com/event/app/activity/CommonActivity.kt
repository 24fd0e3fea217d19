/*
 * Shows one of five screens in a single container, chosen by the "title" string extra of the
 * launching intent. onCreate sets up the toolbar with an Up arrow, whose press BaseActivity turns
 * into back. It then matches the extra against localized menu strings and passes the match to
 * bindFragments, which sets the title text and swaps in the fragment.
 */
package com.event.app.activity

import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v7.widget.Toolbar
import android.widget.TextView

import com.event.app.R
import com.event.app.fragment.AgendaFragment
import com.event.app.fragment.ConnectionFragment
import com.event.app.fragment.MeetupsFragment
import com.event.app.fragment.NetworkingFragment
import com.event.app.fragment.NowFragment

class CommonActivity : BaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_common)
        setSupportActionBar(findViewById<Toolbar>(R.id.toolbar))
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.setDisplayShowHomeEnabled(true)
        // Matching is on display text, so callers must pass the same resource string; an unknown
        // or missing title leaves the container empty.
        when (intent.getStringExtra("title")) {
            getString(R.string.menu_agenda)->bindFragments(getString(R.string.menu_agenda), AgendaFragment())
            getString(R.string.menu_networking)->bindFragments(getString(R.string.menu_networking),NetworkingFragment())
            getString(R.string.connection)->bindFragments(getString(R.string.connection), ConnectionFragment())
            getString(R.string.menu_meetups)->bindFragments(getString(R.string.menu_meetups), MeetupsFragment())
            getString(R.string.menu_now)->bindFragments(getString(R.string.menu_now), NowFragment())
        }
    }

    private fun bindFragments(title: String, fragment: Fragment) {
        findViewById<TextView>(R.id.txtTitle).text = title
        // replace drops any fragment already in the container; without addToBackStack, back closes
        // the activity instead of popping.
        supportFragmentManager.beginTransaction().replace(R.id.container, fragment).commit()
    }

}
