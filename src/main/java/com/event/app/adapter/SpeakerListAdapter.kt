/*
 * Shows speaker users in a RecyclerView with photos loaded through Universal Image Loader, and
 * filters them by name. The constructor initializes the ImageLoader singleton with Utility's
 * configuration and builds one DisplayImageOptions that every row receives before bind.
 * setSearchItems rebuilds searchList from a full list the caller supplies, swaps it into items and
 * then notifies the optional OnListCompleteListener. Row clicks pass the bound User from the view
 * tag to the lateinit ItemClickListener.
 */
package com.event.app.adapter

import android.content.Context
import android.graphics.Bitmap
import android.view.ViewGroup
import android.widget.LinearLayout
import com.event.app.R
import com.event.app.adapter.adapterView.SpeakerItemView
import com.event.app.listeners.ItemClickListener
import com.event.app.listeners.OnListCompleteListener
import com.event.app.models.User
import com.event.app.utility.Utility
import com.nostra13.universalimageloader.core.DisplayImageOptions
import com.nostra13.universalimageloader.core.ImageLoader
import com.nostra13.universalimageloader.core.assist.ImageScaleType

class SpeakerListAdapter(var context: Context) : RecyclerViewAdapterBase<User, SpeakerItemView>() {

    private lateinit var itemClickListener: ItemClickListener
    var onListComplete: OnListCompleteListener?=null
    var searchList:MutableList<User> = arrayListOf()
    val imageLoader: ImageLoader
    val options: DisplayImageOptions

    init {
        imageLoader = ImageLoader .getInstance()
        imageLoader.init(Utility.getImageLoadConfig(context))
        // The same drawable is shown while loading, for an empty URI and on failure. RGB_565 uses
        // two bytes per pixel instead of four, and IN_SAMPLE_INT decodes at an integer-reduced
        // size, which together cut bitmap memory.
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

    override fun onCreateItemView(parent: ViewGroup, viewType: Int): SpeakerItemView {
        val view = SpeakerItemView(context)
        view.layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        return view
    }

    override fun onBindViewHolder(holder: ViewWrapper<SpeakerItemView>, position: Int) {
        val data = items[position]

        val itemView = holder.view
        itemView.tag = data
        // Loader and options are set before bind so the row can use them when it loads the photo.
        itemView.setImageLoader(imageLoader)
        itemView.setDisplayImageOptions(options)
        itemView.bind(data)

        itemView.findViewById<LinearLayout>(R.id.root).setOnClickListener {
            itemClickListener.onClick(itemView.tag,0)
        }
    }

    override fun getItemId(position: Int): Long {
        return position.toLong()
    }

    fun setOnItemClickListener(itemClickListener: ItemClickListener){
        this.itemClickListener=itemClickListener
    }

    /**
     * Case-insensitive substring match on first or last name: "an" keeps both "Anna Lee" and "John
     * Sloan". Matches are gathered in searchList before items is cleared, so the method still
     * works when allItems is the adapter's own list.
     */
    fun setSearchItems(s:String,allItems:List<User>){
        searchList.clear()
        for (user in allItems){
            if (user.fname.contains(s,true) ||
                    user.lname.contains(s,true)){
                searchList.add(user)
            }
        }

        items.clear()
        items.addAll(searchList)
        notifyDataSetChanged()
        // Unlike findData in the schedule adapter, the listener here runs after the redraw is
        // requested.
        onListComplete?.onListComplete()
    }
    fun setOnListCompleteListener(onListCompleteListener: OnListCompleteListener){
        this.onListComplete=onListCompleteListener
    }
}
