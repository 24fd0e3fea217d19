/*
 * Renders one row of a connections list from a User, which is either a header row or an item row.
 * A header row shows only the name text; an item row shows the avatar and full name.
 * setImageLoader must be called before bind receives a user with a non-empty image, since bind
 * dereferences the loader with !!. The layout is inflated once in the constructor, and bind looks
 * up the child views on each call.
 */
package com.event.app.adapter.adapterView

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import com.event.app.R
import com.event.app.models.User
import com.nostra13.universalimageloader.core.DisplayImageOptions
import com.nostra13.universalimageloader.core.ImageLoader
import de.hdodenhof.circleimageview.CircleImageView

class ConnectionItemView : FrameLayout {

    private var imageLoader: ImageLoader? = null
    private var options:DisplayImageOptions? = null

    constructor(context: Context) : super(context) {
        init()
    }

    private fun init() {
        LayoutInflater.from(context).inflate(R.layout.connection_item_view, this, true)
    }

    fun setImageLoader(imageLoader: ImageLoader){
        this.imageLoader = imageLoader
    }

    fun setDisplayImageOptions(options: DisplayImageOptions){
        this.options = options
    }

    fun bind(data:User) {
        // Header rows hide the item layout and item rows hide the header, so a recycled view is
        // reset either way.
        if(data.isHeader){
            findViewById<TextView>(R.id.txtHeader).isClickable = false
            findViewById<TextView>(R.id.txtHeader).visibility = View.VISIBLE
            findViewById<LinearLayout>(R.id.layItem).visibility = View.GONE
        }else{
            findViewById<TextView>(R.id.txtHeader).visibility = View.GONE
            findViewById<LinearLayout>(R.id.layItem).visibility = View.VISIBLE
        }

        if(data.userImage.length>0) {
            // An empty userImage skips the loader and shows the bundled placeholder instead.
            imageLoader!!.displayImage(data.userImage,findViewById<CircleImageView>(R.id.imgUser),options)
        }else{
            findViewById<CircleImageView>(R.id.imgUser).setImageResource(R.drawable.customer_dummy)
        }
        // Both texts are set on every bind even though only one is visible. The item uses fname
        // and lname joined by a space, the header uses name.
        findViewById<TextView>(R.id.txtName).text = data.fname+" "+data.lname
        findViewById<TextView>(R.id.txtHeader).text = data.name
    }
}
