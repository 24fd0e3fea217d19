/*
 * Shows one user in the networking list: full name, workplace and flight badges, and an avatar.
 * The avatar is fetched by the image loader supplied through setImageLoader, with the options from
 * setDisplayImageOptions, and the adapter must set both before bind.
 */
package com.event.app.adapter.adapterView

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import com.event.app.R
import com.event.app.models.User
import com.nostra13.universalimageloader.core.DisplayImageOptions
import com.nostra13.universalimageloader.core.ImageLoader
import kotlinx.android.synthetic.main.networking_item_view.view.*

class NetworkingItemview(context: Context) : FrameLayout(context) {

    init {
        LayoutInflater.from(context).inflate(R.layout.networking_item_view, this, true)
    }

    private var imageLoader: ImageLoader? = null
    private var options: DisplayImageOptions? = null

    fun setImageLoader(imageLoader: ImageLoader) {
        this.imageLoader = imageLoader
    }

    fun setDisplayImageOptions(options: DisplayImageOptions) {
        this.options = options
    }

    fun bind(data: User) {
        layItem.visibility = View.VISIBLE
        txtName.text = data.fname + " " + data.lname
        // Each badge is set both ways, so a reused view does not keep the previous user's icons.
        if (data.isWorkPlace) {
            imgIndustry.visibility = View.VISIBLE
        } else {
            imgIndustry.visibility = View.GONE
        }
        if (data.isFlight) {
            imgFlight.visibility = View.VISIBLE
        } else {
            imgFlight.visibility = View.GONE
        }
        if (data.userImage.isNotEmpty()) {
            // Throws if setImageLoader was never called; options may still be null at this point.
            imageLoader!!.displayImage(data.userImage, imgUser, options)

        } else {
            // An empty URL shows the bundled dummy avatar.
            imgUser.setImageResource(R.drawable.customer_dummy)

        }
    }
}
