package com.event.app.adapter

import android.widget.ImageView
import com.squareup.picasso.Picasso

/**
 * Private, so only code in this file can call it.
 */
private fun ImageView.setImageResource(picasso: Picasso) {
    setImageResource(picasso)
}
