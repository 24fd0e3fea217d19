/*
 * Binds User records to ConnectionItemView rows and gives every row the same ImageLoader and
 * display options for loading its image. The shown list is replaced as a whole, either by setItem
 * or by setSearchItems, which filters a caller-supplied full list, and both end with
 * notifyDataSetChanged. Row taps go to the listener set by setOnItemClickListener, which must be
 * called before the first tap because the field is lateinit.
 */
package com.event.app.adapter

import android.content.Context
import android.graphics.Bitmap
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import com.event.app.R
import com.event.app.adapter.adapterView.ConnectionItemView
import com.event.app.listeners.ItemClickListener
import com.event.app.listeners.OnListCompleteListener
import com.event.app.models.User
import com.event.app.utility.Utility
import com.nostra13.universalimageloader.core.DisplayImageOptions
import com.nostra13.universalimageloader.core.ImageLoader
import com.nostra13.universalimageloader.core.assist.ImageScaleType

class ConnectionAdapter(context: Context) : RecyclerViewAdapterBase<User, ConnectionItemView>() {

    private lateinit var itemClickListener: ItemClickListener
    var context = context
    /**
     * Scratch list refilled on each search; its contents are then copied into items, so both hold
     * the same users afterwards.
     */
    var searchList: MutableList<User> = mutableListOf()
    var onListComplete: OnListCompleteListener? = null
    val imageLoader: ImageLoader = ImageLoader.getInstance()
    val options: DisplayImageOptions


    init {
        // Initialises the shared ImageLoader singleton with the app's configuration each time an
        // adapter is built.
        imageLoader.init(Utility.getImageLoadConfig(context))
        // Loading, empty-URI and failure all show the same placeholder; RGB_565 and in-sample
        // scaling shrink decoded bitmaps, and memory plus disk caching avoids refetching when rows
        // rebind.
        options = DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.customer_dummy)
                .showImageForEmptyUri(R.drawable.customer_dummy)
                .showImageOnFail(R.drawable.customer_dummy)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .considerExifParams(true)
                .resetViewBeforeLoading(true)
                .imageScaleType(ImageScaleType.IN_SAMPLE_INT)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .build()
    }

    fun setItem(data: List<User>) {
        items.clear()
        items.addAll(data)
        notifyDataSetChanged()
    }

    override fun onCreateItemView(parent: ViewGroup, viewType: Int) = ConnectionItemView(context).apply {
        layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
    }

    override fun getItemId(position: Int): Long {
        // The id is the position itself, so an id follows the row slot, not the user in it.
        return position.toLong()
    }


    override fun onBindViewHolder(holder: ViewWrapper<ConnectionItemView>, position: Int) {

        val user = items[position]
        val view = holder.view
        // The user is kept as the view's tag so the click lambda reads whichever user is bound at
        // tap time, even after the view is recycled and rebound.
        view.setTag(user)
        view.setImageLoader(imageLoader)
        view.setDisplayImageOptions(options)
        view.bind(user)
        view.findViewById<RelativeLayout>(R.id.root).setOnClickListener(View.OnClickListener { itemClickListener.onClick(view.getTag(), 0) })
    }


    fun setOnItemClickListener(itemClickListener: ItemClickListener) {
        this.itemClickListener = itemClickListener
    }

    fun setOnListCompleteListener(onListCompleteListener: OnListCompleteListener) {
        this.onListComplete = onListCompleteListener
    }

    /**
     * Keeps users whose first or last name contains the query, ignoring case; header rows always
     * pass so section headers stay. With query "an", "Anna" and "Jordan" are both kept.
     */
    fun setSearchItems(s: String, allItems: List<User>) {
        searchList.clear()
        for (user: User in allItems) {
            if (user.fname.contains(s, true) ||
                    user.lname.contains(s, true) ||
                    user.isHeader) {
                searchList.add(user)
            }
        }
        items.clear()
        items.addAll(searchList)
        notifyDataSetChanged()
    }
}
