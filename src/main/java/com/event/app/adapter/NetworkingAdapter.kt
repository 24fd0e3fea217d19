/*
 * Lists User records with a profile image loaded by Universal Image Loader. The shared ImageLoader
 * is set up with a config from Utility when the adapter is created. Each bind hands the loader and
 * one shared set of display options to the row view before filling it. A row tap passes the bound
 * User, kept as the tag, to itemClickListener with action 0. setSearchItems filters a full list
 * passed by the caller on first or last name.
 */
package com.event.app.adapter

import android.content.Context
import android.graphics.Bitmap
import android.view.ViewGroup
import android.widget.RelativeLayout
import com.event.app.R
import com.event.app.adapter.adapterView.NetworkingItemview
import com.event.app.listeners.ItemClickListener
import com.event.app.listeners.OnListCompleteListener
import com.event.app.models.User
import com.event.app.utility.Utility
import com.nostra13.universalimageloader.core.DisplayImageOptions
import com.nostra13.universalimageloader.core.ImageLoader
import com.nostra13.universalimageloader.core.assist.ImageScaleType
import android.view.View

class NetworkingAdapter(var context: Context): RecyclerViewAdapterBase<User, NetworkingItemview>() {

    private lateinit var itemClickListener: ItemClickListener

    val imageLoader: ImageLoader = ImageLoader.getInstance()

    var onListComplete: OnListCompleteListener? = null

    var searchList: MutableList<User> = arrayListOf()

    init {
        imageLoader.init(Utility.getImageLoadConfig(context))
    }

    /**
     * customer_dummy stands in while loading, for an empty uri and on failure. Results are cached
     * in memory and on disk, and EXIF rotation is applied. The view is reset before loading so a
     * recycled row does not show the previous user's picture. Images are downsampled by an integer
     * factor. RGB_565 uses 2 bytes per pixel instead of 4, so a 200x200 avatar takes 80,000 bytes
     * rather than 160,000.
     */
    private val options: DisplayImageOptions = DisplayImageOptions.Builder()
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

    fun setItem(data: MutableList<User>) {
        items.clear()
        items.addAll(data)
        notifyDataSetChanged()
    }

    override fun onCreateItemView(parent: ViewGroup, viewType: Int): NetworkingItemview {
        val v: NetworkingItemview = NetworkingItemview(context)
        v.layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        return v
    }

    override fun onBindViewHolder(holder: ViewWrapper<NetworkingItemview>, position: Int) {
        val user = items[position]
        val itemView = holder.view
        itemView.tag = user
        // The loader and options are set before bind, so they are already in place when the row is
        // filled.
        itemView.setImageLoader(imageLoader)
        itemView.setDisplayImageOptions(options)
        itemView.bind(user)

        itemView.findViewById<RelativeLayout>(R.id.root).setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                // Action 0 marks a plain row tap; the tag holds the User.
                itemClickListener.onClick(itemView.tag, 0)
            }
        })
    }

    fun setOnItemClickListener(itemClickListener: ItemClickListener) {
        this.itemClickListener = itemClickListener
    }

    override fun getItemId(position: Int): Long {
        return position.toLong()
    }

    fun setOnListCompleteListener(onListCompleteListener: OnListCompleteListener) {
        this.onListComplete = onListCompleteListener
    }

    fun setSearchItems(s: String, allItems: MutableList<User>) {

        searchList.clear()

        for (user in allItems) {
            // A user matches if the query appears in either name, ignoring case: "ab" matches an
            // fname of "xAbc" whatever the lname is.
            if (user.fname.contains(s, true) || user.lname.contains(s, true)) {
                searchList.add(user)
            }
        }

        items.clear()
        items.addAll(searchList)
        notifyDataSetChanged()
    }
}
