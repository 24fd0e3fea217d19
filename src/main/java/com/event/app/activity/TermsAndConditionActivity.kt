/*
 * Shows the terms layout with the toolbar as action bar, an up button and the terms title.
 */
package com.event.app.activity

import android.os.Bundle
import com.event.app.R
import kotlinx.android.synthetic.main.activity_terms_and_condition.*

class TermsAndConditionActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_terms_and_condition)
        setSupportActionBar(toolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        txtTitle.text = getString(R.string.terms_and_conditions)
    }
}
