/*
 * Pages through floor plans in a ViewPager, one WebView page per FloorPlans entry, loading the
 * entry's aImage as a URL with built-in zoom controls. instantiateItem inflates and adds a page
 * and returns the view as that page's key. isViewFromObject matches that key by equality, and
 * destroyItem removes it.
 */
package com.event.app.adapter

import android.content.Context
import android.support.v4.view.PagerAdapter
import android.support.v4.view.ViewPager
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.ImageView
import com.event.app.R
import com.event.app.models.FloorPlans
import com.squareup.picasso.Picasso

class SliderAdapter(private val context: Context, private val floorPlans: List<FloorPlans>):PagerAdapter() {

    /**
     * Holds the plan most recently instantiated. This may not be the visible page, because
     * ViewPager also creates the neighbouring pages.
     */
    var floorplan = FloorPlans()
    override fun getCount(): Int {
        return floorPlans.size
    }

    override fun instantiateItem(container: ViewGroup, position: Int): Any {

        val inflater= context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        val view = inflater.inflate(R.layout.image_slider,null)


        floorplan = floorPlans[position]
        val webView = view.findViewById<WebView>(R.id.webViewFloorImage)
        webView.settings.builtInZoomControls = true
        webView.loadUrl(floorplan.aImage)
        (container as ViewPager).addView(view,0)

        // Returning the view itself lets destroyItem cast the key straight back to a View.
        return view
    }

    override fun isViewFromObject(view: View, obj: Any): Boolean {
        return view==obj
    }

    override fun destroyItem(container: ViewGroup, position: Int, `object`: Any) {
        (container as ViewPager).removeView(`object` as View)
    }
}

private fun ImageView.setImageResource(picasso: Picasso) {
    setImageResource(picasso)
}
