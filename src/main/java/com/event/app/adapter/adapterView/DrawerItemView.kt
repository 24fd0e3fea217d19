/*
 * Shows one navigation drawer entry from a DrawerItems value: its icon, its title, and a badge
 * count when it has one.
 */
package com.event.app.adapter.adapterView

import android.annotation.SuppressLint
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import com.event.app.R
import com.event.app.models.DrawerItems

class DrawerItemView: FrameLayout {

    constructor(context: Context) : super(context) {
        init()
    }

    private fun init() {
        LayoutInflater.from(context).inflate(R.layout.drawer_item_view, this, true)
    }

    @SuppressLint("SetTextI18n")
    fun bind(data: DrawerItems) {
        findViewById<ImageView>(R.id.imgIcon).setImageDrawable(data.icon)
        findViewById<TextView>(R.id.txtTitle).text = data.title
        // badge must not be null or the !! throws. A count of 0 or below hides the badge with
        // INVISIBLE, which still reserves its space in the row.
        if(data.badge!!>0) {
            findViewById<TextView>(R.id.txtBadge).visibility = View.VISIBLE
            // A badge of 3, for example, shows the text 3.
            findViewById<TextView>(R.id.txtBadge).text = data.badge.toString()
        }else{
            findViewById<TextView>(R.id.txtBadge).visibility = View.INVISIBLE
        }

    }
}
