/*
 * Shows a floating button that toggles a sliding panel and closes the screen soon after the panel
 * is hidden. onCreate loads four animations and calls animateFAB once, so the panel opens at
 * start; each tap then flips it. isFabOpen is read by both animateFAB and onBackPressed.
 * finishTask is the one Runnable that is posted to and removed from the panel view.
 */
package com.event.app.activity

import android.os.Bundle
import android.support.design.widget.FloatingActionButton
import android.support.v7.app.AppCompatActivity
import android.view.View
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.widget.LinearLayout

import com.event.app.R

class FabMenuActivity : AppCompatActivity() {

    private var isFabOpen: Boolean = false
    private lateinit var rotate_forward: Animation
    private lateinit var rotate_backward: Animation
    private lateinit var slide_up:Animation
    private lateinit var slide_down:Animation
    /**
     * One shared instance, so removeCallbacks can find and cancel the exact Runnable posted
     * earlier.
     */
    private val finishTask = Runnable { finish() }
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_fab_menu)
        rotate_forward = AnimationUtils.loadAnimation(applicationContext, R.anim.rotate_forward)
        rotate_backward= AnimationUtils.loadAnimation(applicationContext, R.anim.rotate_backward)
        slide_up=AnimationUtils.loadAnimation(applicationContext, R.anim.slide_up)
        slide_down=AnimationUtils.loadAnimation(applicationContext, R.anim.slide_down)
        animateFAB()

        findViewById<FloatingActionButton>(R.id.btnFab).setOnClickListener {
            animateFAB()
        }
    }

    /**
     * Plays the open or close animations based on isFabOpen, then flips the flag.
     */
    private fun animateFAB() {
        if (isFabOpen) {
            findViewById<FloatingActionButton>(R.id.btnFab).startAnimation(rotate_backward)
            findViewById<LinearLayout>(R.id.floatingView).startAnimation(slide_up)
            findViewById<LinearLayout>(R.id.floatingView).visibility = View.INVISIBLE
            isFabOpen = false
            // Close the screen once the closing animation has played, unless the menu opens again first
            findViewById<LinearLayout>(R.id.floatingView).postDelayed(finishTask, 400)

        } else {
            // Cancels a finish queued by a close less than 400 ms ago, so reopening quickly keeps
            // the screen; with nothing queued it does nothing.
            findViewById<LinearLayout>(R.id.floatingView).removeCallbacks(finishTask)
            findViewById<FloatingActionButton>(R.id.btnFab).startAnimation(rotate_forward)
            findViewById<LinearLayout>(R.id.floatingView).startAnimation(slide_down)
            findViewById<LinearLayout>(R.id.floatingView).visibility = View.VISIBLE
            isFabOpen = true;
        }


    }

    /**
     * An open panel is closed first, and that close finishes the activity 400 ms later; the
     * default back runs only when the panel is already closed.
     */
    override fun onBackPressed() {
        if (isFabOpen) {
            animateFAB()
        }
        else{
            super.onBackPressed()
        }
    }

}
