/*
 * Shows one lead need as a checkbox labelled with its name, under the name of its filter, which is
 * looked up by filterId through FilterDao on every bind.
 */
package com.event.app.adapter.adapterView

import android.content.Context
import android.view.LayoutInflater
import android.widget.FrameLayout
import com.event.app.R
import com.event.app.database.dao.FilterDao
import com.event.app.models.LeadNeed
import com.event.app.utility.SharedPreference
import kotlinx.android.synthetic.main.lead_item_view.view.*

class NeedItemView(context: Context) : FrameLayout(context) {
    lateinit var gPref: SharedPreference
    var filterDao =FilterDao();

    init {
        LayoutInflater.from(context).inflate(R.layout.lead_item_view, this, true)
    }

    fun bind(data: LeadNeed) {
        gPref = SharedPreference
        txtFilterType.text = filterDao.find(data.filterId).filterName
        chkLead.text = data.name
        chkLead.isChecked = data.isSelected
        // A blocked need is forced unchecked and disabled whatever isSelected says. The else
        // branch re-enables it because views are reused.
        if (data.isBlocked) {
            chkLead.isChecked = false
            chkLead.isEnabled = false
        } else {
            chkLead.isEnabled = true
        }
    }
}
