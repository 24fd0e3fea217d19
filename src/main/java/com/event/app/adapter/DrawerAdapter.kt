/*
 * Shows navigation drawer entries as DrawerItemView rows and forwards a tap on a row's root layout
 * to an ItemClickListener with action code 0. setItem replaces the whole list, and
 * setOnItemClickListener must run before the first tap because the listener field is lateinit.
 */
package com.event.app.adapter

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import com.event.app.R
import com.event.app.adapter.adapterView.DrawerItemView
import com.event.app.listeners.ItemClickListener
import com.event.app.models.DrawerItems

class DrawerAdapter(var context: Context) : RecyclerViewAdapterBase<DrawerItems, DrawerItemView>() {

    private lateinit var itemClickListener: ItemClickListener

    fun setItem(data: ArrayList<DrawerItems>) {
        items.clear()
        items.addAll(data)
        notifyDataSetChanged()
    }

    override fun onCreateItemView(parent: ViewGroup, viewType: Int) = DrawerItemView(context).apply {
        layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
    }

    override fun getItemId(position: Int): Long {
        // Ids are positions, so an id identifies the slot rather than the drawer entry.
        return position.toLong()
    }


    override fun onBindViewHolder(holder: ViewWrapper<DrawerItemView>, position: Int) {

        val drawerItem = items[position]
        val view = holder.view
        // The entry is stored as the tag and read back inside the click lambda, so a recycled view
        // reports the entry bound at tap time.
        view.setTag(drawerItem)
        view.bind(drawerItem)
        view.findViewById<LinearLayout>(R.id.root).setOnClickListener(View.OnClickListener { itemClickListener.onClick(view.getTag(), 0) })
    }


    fun setOnItemClickListener(itemClickListener: ItemClickListener) {
        this.itemClickListener = itemClickListener
    }

}
