/*
 * Shows one floor section as a checkable button labelled with the section name, with its floor
 * number beside it, and reports taps to the listener.
 */
package com.event.app.adapter.adapterView

import android.content.Context
import android.view.LayoutInflater
import android.widget.FrameLayout
import com.event.app.R
import com.event.app.listeners.ItemClickListener
import com.event.app.models.Section
import kotlinx.android.synthetic.main.floor_section_item_view.view.*
import com.event.app.utility.ITEM_CHECK

class SectionItemView(context: Context) : FrameLayout(context) {

    init {
        LayoutInflater.from(context).inflate(R.layout.floor_section_item_view, this, true)
    }

    /**
     * Declared lateinit, so setOnItemClickListener must run before the first tap or the click
     * throws.
     */
    private lateinit var itemClickListener: ItemClickListener

    fun bind(data: Section) {
        rgBtn.text = data.sname
        text.text = "Floor" + " " + data.floorNo
        rgBtn.isChecked = data.hasSelected
        // Sends the view's tag, set by the adapter, with ITEM_CHECK as the action.
        rgBtn.setOnClickListener { itemClickListener.onClick(this.tag, ITEM_CHECK) }
    }

    fun setOnItemClickListener(itemClickListener: ItemClickListener) {
        this.itemClickListener = itemClickListener
    }
}
