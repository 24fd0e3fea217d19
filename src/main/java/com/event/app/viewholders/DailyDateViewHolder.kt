/*
 * Puts a date string in a group row's label and turns its arrow icon when the group is expanded or
 * collapsed. expand and collapse are overrides that each start a 300 ms rotation about the icon's
 * center.
 */
package com.event.app.viewholders

import android.view.View
import android.view.animation.Animation
import android.view.animation.RotateAnimation
import android.widget.ImageView
import android.widget.TextView

import com.event.app.R

class DailyDateViewHolder(itemView: View) : GroupViewHolder(itemView) {
    private val txtName: TextView = itemView.findViewById(R.id.txtName)
    private val arrow: ImageView = itemView.findViewById(R.id.arrow)

    fun setDate(date: String?) {
        txtName.text = date
    }

    override fun expand() {
        animateExpand()
    }

    override fun collapse() {
        animateCollapse()
    }

    private fun animateExpand() {
        // Turns the arrow from 360 to 180 degrees, a half turn, about its own center (pivot 0.5,
        // 0.5 of its size). fillAfter keeps it at 180 once the animation ends.
        val rotate = RotateAnimation(360f, 180f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f)
        rotate.duration = 300
        rotate.fillAfter = true
        arrow.animation = rotate
    }

    private fun animateCollapse() {
        // Reverses the expand turn from 180 back to 360, which looks the same as the arrow's
        // resting angle of zero.
        val rotate = RotateAnimation(180f, 360f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f)
        rotate.duration = 300
        rotate.fillAfter = true
        arrow.animation = rotate
    }

}
