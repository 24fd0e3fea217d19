/*
 * Shows one speaker list row with the full name and an avatar. The image is drawn through an
 * ImageLoader and display options that the caller supplies through the setters.
 */
package com.event.app.adapter.adapterView

import android.content.Context
import android.view.LayoutInflater
import android.widget.FrameLayout
import com.event.app.R
import com.event.app.models.User
import com.nostra13.universalimageloader.core.DisplayImageOptions
import com.nostra13.universalimageloader.core.ImageLoader
import kotlinx.android.synthetic.main.list_item_speaker_list.view.*

class SpeakerItemView (context: Context) : FrameLayout(context) {

    init {
        LayoutInflater.from(context).inflate(R.layout.list_item_speaker_list, this, true)
    }

    private var imageLoader : ImageLoader? = null
    private var options : DisplayImageOptions? = null

    fun setImageLoader(imageLoader: ImageLoader) {
        this.imageLoader = imageLoader
    }

    fun setDisplayImageOptions(options: DisplayImageOptions) {
        this.options = options
    }

    fun bind(data: User) {

        txtName.text = data.fname + " " + data.lname

        // setImageLoader must be called before binding a speaker with an image, because the loader
        // is dereferenced with !!. An empty URL uses the placeholder drawable.
        if (data.speakerImage.length > 0) {
            imageLoader!!.displayImage(data.speakerImage, imgView, options)
        } else {
            imgView.setImageResource(R.drawable.customer_dummy)
        }
    }

}
