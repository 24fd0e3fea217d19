// Stand-in for com.yarolegovich:sliding-root-nav: the menu layout laid over the activity's content, shown when open.
package com.yarolegovich.slidingrootnav

import android.app.Activity
import android.os.Bundle
import android.os.Parcelable
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.FrameLayout

interface SlidingRootNav {
    val isMenuOpened: Boolean
    fun openMenu(animated: Boolean = true)
    fun closeMenu(animated: Boolean = true)
}

class SlidingRootNavBuilder(private val activity: Activity) {
    private var menuLayout = 0
    private var opened = false
    private var contentClickable = true
    private var savedState: Bundle? = null

    fun withMenuLayout(layout: Int) = apply { menuLayout = layout }
    fun withMenuOpened(opened: Boolean) = apply { this.opened = opened }
    fun withContentClickableWhenMenuOpened(clickable: Boolean) = apply { contentClickable = clickable }
    fun withSavedState(state: Bundle?) = apply { savedState = state }

    /**
     * Adds the menu on top of android.R.id.content, whereas the library wraps the content view in
     * its own sliding layout beside the menu.
     */
    fun inject(): SlidingRootNav {
        val menu = MenuLayout(activity)
        LayoutInflater.from(activity).inflate(menuLayout, menu, true)
        menu.isClickable = !contentClickable
        // With saved state, the view hierarchy restores the open flag (see MenuLayout).
        if (savedState == null && opened) menu.openMenu() else menu.closeMenu()
        activity.findViewById<ViewGroup>(android.R.id.content)
            .addView(menu, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        return menu
    }
}

private class MenuLayout(activity: Activity) : FrameLayout(activity), SlidingRootNav {
    init {
        id = 0x5f524e01 // fixed id outside aapt's ranges, so the activity saves this view's state
    }

    override val isMenuOpened get() = visibility == VISIBLE
    /**
     * Ignores animated and just shows the overlay, whereas the library slides the content aside.
     */
    override fun openMenu(animated: Boolean) { visibility = VISIBLE }
    override fun closeMenu(animated: Boolean) { visibility = GONE }

    override fun onSaveInstanceState(): Parcelable = Bundle().apply {
        putParcelable("super", super.onSaveInstanceState())
        putBoolean("opened", isMenuOpened)
    }

    override fun onRestoreInstanceState(state: Parcelable?) {
        val bundle = state as Bundle
        super.onRestoreInstanceState(bundle.getParcelable("super"))
        if (bundle.getBoolean("opened")) openMenu() else closeMenu()
    }
}
