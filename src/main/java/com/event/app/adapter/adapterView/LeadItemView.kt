/*
 * Shows one lead need as a checkbox labelled with its name, under the name of the filter it
 * belongs to. FilterDao looks up that filter again on every bind. A blocked need overrides its
 * selection state.
 */
package com.event.app.adapter.adapterView

import android.annotation.SuppressLint
import android.content.Context
import android.view.LayoutInflater
import android.widget.CheckBox
import android.widget.FrameLayout
import android.widget.TextView
import com.event.app.R
import com.event.app.database.dao.FilterDao
import com.event.app.models.LeadNeed
import com.event.app.utility.SharedPreference

class LeadItemView: FrameLayout {
    lateinit var gPref: SharedPreference
    var filterDao: FilterDao = FilterDao()

    constructor(context: Context) : super(context) {
        init()
    }

    private fun init() {
        LayoutInflater.from(context).inflate(R.layout.lead_item_view, this, true)
    }

    @SuppressLint("SetTextI18n")
    fun bind(data: LeadNeed) {
        gPref = SharedPreference
        // filterId is resolved through FilterDao each time the row is bound, so scrolling repeats
        // the lookup for each row shown.
        findViewById<TextView>(R.id.txtFilterType).text = filterDao.find(data.filterId).filterName
        findViewById<CheckBox>(R.id.chkLead).text = data.name
        findViewById<CheckBox>(R.id.chkLead).isChecked = data.isSelected

        // A blocked need is always unchecked and disabled, whatever isSelected holds. The else
        // branch re-enables the box because the view may earlier have been bound to a blocked
        // need.
        if(data.isBlocked){
            findViewById<CheckBox>(R.id.chkLead).isChecked = false
            findViewById<CheckBox>(R.id.chkLead).isEnabled = false
        }else{
            findViewById<CheckBox>(R.id.chkLead).isEnabled = true
        }
    }
}
