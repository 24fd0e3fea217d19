/*
 * Lets the user pick a floor, then a section on that floor, and passes the chosen section on to
 * SelectMeetupActivity. getFloorPlan loads the floor plans and fills a pager, one page per floor.
 * Swiping pages rebinds the section list through bindSection and clears any earlier choice. The
 * continue button is enabled only after a section is tapped. The pager, the floorplanList indexes
 * and the section adapter must stay in step, because page positions are used directly as list
 * indexes.
 */
package com.event.app.activity

import com.event.app.utility.API_GET_MEETUP_URL
import com.event.app.utility.HEADER_AUTHORIZATION
import com.event.app.utility.PREF_TOKEN
import com.event.app.utility.RESPONSE_SUCCESS
import android.content.Intent
import android.os.Bundle
import android.support.v4.view.ViewPager
import android.support.v7.widget.LinearLayoutManager
import android.view.View
import android.widget.Button

import com.event.app.R
import com.event.app.adapter.SectionAdapter
import com.event.app.adapter.SliderAdapter
import com.event.app.listeners.ItemClickListener
import com.event.app.models.FloorPlans
import com.event.app.models.Section
import com.event.app.net.JSONApi
import com.event.app.response.MeetupResponse

import kotlinx.android.synthetic.main.activity_meetup.*

class MeetupActivity : BaseActivity() {
    // Created in onCreate before the first load, so bindSection can always feed it.
    private lateinit var adapter: SectionAdapter
    private lateinit var btnContinue: Button
    // Updated only when a page is selected; the first floor shown after loading is read straight
    // from floorplanList instead.
    var floorplan = FloorPlans()
    // Replaced as a whole by the server list, and given to the pager adapter, so page positions
    // match its indexes.
    var floorplanList:MutableList<FloorPlans> = ArrayList()
    // Zero means no section is chosen; it is reset whenever the floor changes.
    private var sectionId:Int = 0
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_meetup)
        setSupportActionBar(toolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.setDisplayShowHomeEnabled(true)
        txtTitle.text = getString(R.string.meet_up)
        viewPager?.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
            }

            override fun onPageScrollStateChanged(state: Int) {

            }

            // The floor follows the page the pager settles on; moving to another floor clears the chosen section
            override fun onPageSelected(position: Int) {
                floorplan = floorplanList[position]
                txtPlaceName.text = floorplan.floorname
                bindSection(floorplan.section,floorplan.floornumber)
                sectionId = 0
                btnContinue.isEnabled = false
            }
        })
        rvLocation.layoutManager = LinearLayoutManager(this)
        adapter = SectionAdapter(this)
        rvLocation.adapter = adapter
        adapter.setOnItemClickListener(object :ItemClickListener{
            override fun onClick(objects: Any, action: Int) {
                // The adapter hands back the section id as Any, and the cast throws if the item
                // passed is not an Int.
                sectionId = objects as Int
                btnContinue.isEnabled = true
            }

        })

        // Defaults to 0 when the extra is missing, and is forwarded to the next screen unchanged.
        val userId = intent.getIntExtra("user_id",0)
        // Assigned before getFloorPlan starts, so the page and item callbacks that touch this
        // lateinit field always find it set.
        btnContinue = findViewById<Button>(R.id.btnContinue)
        btnContinue.isEnabled = false
        btnContinue.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                val intent = Intent(this@MeetupActivity, SelectMeetupActivity::class.java)
                    intent.putExtra("section_id", sectionId)
                intent.putExtra("user_id", userId)
                startActivity(intent)
                finish()
            }
        })
        // Runs asynchronously; the pager and the list stay empty until the response arrives.
        getFloorPlan()
    }



    fun getFloorPlan() {
        JSONApi(gPref)
                .withContext(this, gPref)
                .parser(MeetupResponse::class.java)
                .handleNetworkError(true)
                .addHeader(HEADER_AUTHORIZATION, "Bearer " + gPref.getSharedPreferenceString(this, PREF_TOKEN, ""))
                .onSuccess(object : JSONApi.OnSuccess<MeetupResponse> {
                    override fun onSuccess(response: MeetupResponse) {
                        if (response.status_code == RESPONSE_SUCCESS) {
                            floorplanList  = response.meetupResult.floorplan
                            // The ViewPager page margin is in pixels, so 20 gives a fixed pixel
                            // gap between floor pages whatever the screen density.
                            viewPager.pageMargin = 20
                            viewPager.adapter =  SliderAdapter(this@MeetupActivity,floorplanList)
                            indicator.setupWithViewPager(viewPager, true)
                            // The initial page is filled here because onPageSelected does not run
                            // for it. An empty floor list makes this index throw.
                            txtPlaceName.text = floorplanList[0].floorname
                            bindSection(floorplanList[0].section,floorplanList[0].floornumber)
                        } else {
                            // The non-null assertion throws if the server reports failure without
                            // an error message.
                            messageUtil.showMessageDialog(response.error!!)

                        }
                    }
                })
                .onFailure(object : JSONApi.OnFailure {
                    override fun onFail(error: String) {
                        appLogger.log("error$error")
                        if (error.isNotEmpty()) {
                            messageUtil.showToast(error)
                        }
                    }
                })
                .executeGet(API_GET_MEETUP_URL)
    }


    // The floor number goes to the adapter together with its sections, so each list is bound with
    // the floor it belongs to.
    private fun bindSection(sections: List<Section>,floorNumber:Int) {

        adapter.setItem(sections,floorNumber)
    }

}
