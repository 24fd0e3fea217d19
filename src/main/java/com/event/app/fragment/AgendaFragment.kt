/*
 * Shows a list of sessions for one day at a time, chosen with four day buttons that map to 23–26
 * September 2018. onViewCreated builds the adapter, wires its list-complete and item-click
 * listeners, and selects the first day. Each button handler highlights its own button, resets the
 * other three, and calls bindData, which passes that day's millis to the adapter and updates the
 * date label. Tapping a session opens a detail screen for a result, and the returned schedule is
 * handed back to the adapter. The options menu's today item jumps to the matching day when the
 * current day of month is 23 to 26.
 */
package com.event.app.fragment

import android.content.Intent
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import com.event.app.R
import com.event.app.activity.AgendaDetailActivity
import com.event.app.activity.HomeActivity
import com.event.app.adapter.SessionListAdapter
import com.event.app.listeners.ItemClickListener
import com.event.app.listeners.OnListCompleteListener
import com.event.app.models.Schedule
import com.event.app.utility.Utility
import kotlinx.android.synthetic.main.fragment_agenda.*
import org.jetbrains.anko.sdk25.coroutines.onClick
import org.jetbrains.anko.textColor
import org.joda.time.DateTime

class AgendaFragment: BaseFragment() {

    /**
     * Set in onViewCreated. bindData and onActivityResult use it, so calling them before then
     * throws UninitializedPropertyAccessException.
     */
    private lateinit var adapter: SessionListAdapter
    private lateinit var layoutManager: LinearLayoutManager
    /**
     * Request code for the detail screen, matched again in onActivityResult.
     */
    val RESPONSE_RESULT = 204

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_agenda, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // activity!! throws if the fragment is not attached. The adapter gets the application
        // context, not the activity.
        adapter = SessionListAdapter(activity!!.applicationContext)
        adapter.setOnListCompleteListener(object: OnListCompleteListener {
            override fun onListComplete() {
                // Both views are hidden first, and then exactly one is shown: the empty layout
                // when itemCount is 0, otherwise the list.
                layEmpty.visibility = View.GONE
                rvSessionList.visibility = View.GONE
                adapter.notifyDataSetChanged()
                if (adapter.itemCount == 0) {
                    layEmpty.visibility = View.VISIBLE
                } else rvSessionList.visibility = View.VISIBLE
            }

        })
        adapter.setOnItemClickListener(object : ItemClickListener {
            override fun onClick(objects: Any, action: Int) {
                // The clicked object must be a Schedule, or the cast throws. It goes out under the
                // "schedule" key, but the result is read back under "agenda".
                startActivityForResult(Intent(activity, AgendaDetailActivity::class.java)
                        .putExtra("schedule", objects as Schedule), RESPONSE_RESULT)
            }
        })
        layoutManager = LinearLayoutManager(activity)
        rvSessionList.layoutManager = layoutManager
        rvSessionList.adapter = adapter

        // Only btn1 to btn4 get click handlers. These three stay disabled.
        btn5.isEnabled = false
        btn6.isEnabled = false
        btn7.isEnabled = false

        btn1.onClick { button1() }
        btn2.onClick { button2() }
        btn3.onClick { button3() }
        btn4.onClick { button4() }

        // Selects the first day so the list is filled as soon as the view opens.
        button1()

        // Without this, onCreateOptionsMenu is never called for this fragment.
        setHasOptionsMenu(true)
    }

    fun bindData(dateTime: DateTime) {
        adapter.findData(dateTime.millis)
        txtDate.text = Utility.simpleDateFormat.format(dateTime.toDate())
    }

    fun selectToday(dateTime: DateTime) {
        bindData(dateTime)
        // Only the day of month is compared. For example, for the 24th, bindData runs with the
        // given date, and then button2 rebinds to 2018-09-24. For the 27th, only the first
        // bindData applies.
        if (dateTime.dayOfMonth == 23) button1()
        else if (dateTime.dayOfMonth == 24) button2()
        else if (dateTime.dayOfMonth == 25) button3()
        else if (dateTime.dayOfMonth == 26) button4()
    }

    private fun button4() {
        btn4.background = resources.getDrawable(R.drawable.solid_circle)
        btn4.textColor = resources.getColor(R.color.colorPrimary)
        btn1.background = resources.getDrawable(R.drawable.dummy_option)
        btn1.textColor = resources.getColor(R.color.white)
        btn2.background = resources.getDrawable(R.drawable.dummy_option)
        btn2.textColor = resources.getColor(R.color.white)
        btn3.background = resources.getDrawable(R.drawable.dummy_option)
        btn3.textColor = resources.getColor(R.color.white)
        // withDate replaces only year, month and day. The time of day and zone come from the
        // current clock, so the millis passed on vary with when the button is tapped.
        val start = DateTime().withDate(2018, 9, 26)

        bindData(start)
    }

    private fun button3() {
        btn3.background = resources.getDrawable(R.drawable.solid_circle)
        btn3.textColor = resources.getColor(R.color.colorPrimary)
        btn1.background = resources.getDrawable(R.drawable.dummy_option)
        btn1.textColor = resources.getColor(R.color.white)
        btn2.background = resources.getDrawable(R.drawable.dummy_option)
        btn2.textColor = resources.getColor(R.color.white)
        btn4.background = resources.getDrawable(R.drawable.dummy_option)
        btn4.textColor = resources.getColor(R.color.white)
        val start = DateTime().withDate(2018, 9, 25)

        bindData(start)
    }

    private fun button2() {
        btn2.background = resources.getDrawable(R.drawable.solid_circle)
        btn2.textColor = resources.getColor(R.color.colorPrimary)
        btn1.background = resources.getDrawable(R.drawable.dummy_option)
        btn1.textColor = resources.getColor(R.color.white)
        btn3.background = resources.getDrawable(R.drawable.dummy_option)
        btn3.textColor = resources.getColor(R.color.white)
        btn4.background = resources.getDrawable(R.drawable.dummy_option)
        btn4.textColor = resources.getColor(R.color.white)
        val start = DateTime().withDate(2018, 9, 24)

        bindData(start)
    }

    /**
     * Follows the same pattern as button2 to button4: solid_circle and colorPrimary text for the
     * chosen button, dummy_option and white text for the rest.
     */
    private fun button1() {
        btn1.background = resources.getDrawable(R.drawable.solid_circle)
        btn1.textColor = resources.getColor(R.color.colorPrimary)
        btn2.background = resources.getDrawable(R.drawable.dummy_option)
        btn2.textColor = resources.getColor(R.color.white)
        btn3.background = resources.getDrawable(R.drawable.dummy_option)
        btn3.textColor = resources.getColor(R.color.white)
        btn4.background = resources.getDrawable(R.drawable.dummy_option)
        btn4.textColor = resources.getColor(R.color.white)
        val start = DateTime().withDate(2018, 9, 23)

        bindData(start)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // A null data intent, such as when the detail screen returns without setting a result,
        // leaves the adapter unchanged.
        if (requestCode == RESPONSE_RESULT) {
            if (data != null) {
                val schedule = data.getSerializableExtra("agenda") as Schedule

                if (schedule != null)
                    adapter.setSelected(schedule)
                else adapter.removeSchedule(schedule)
            }
        }
    }

    override fun onCreateOptionsMenu(menu: Menu?, menuInflater: MenuInflater?) {
        // menuInflater!! throws if the framework passes null.
        menuInflater!!.inflate(R.menu.menu_today, menu)
        super.onCreateOptionsMenu(menu, menuInflater)
    }

    override fun onOptionsItemSelected(item: MenuItem?): Boolean {
        if (item!!.itemId == R.id.action_today) {
            // The range 23 to 26 is inclusive. On the 27th, or any other day, the item does
            // nothing here.
            if (DateTime().dayOfMonth >= 23 && DateTime().dayOfMonth <= 26) {
                selectToday(DateTime())
            }
        }

        // The result of super is always returned, even when the today item was handled above.
        return super.onOptionsItemSelected(item)
    }

    override fun onResume() {
        super.onResume()

        // The toolbar title is set only when the host is a HomeActivity. Any other host keeps its
        // own title.
        if (activity is HomeActivity)
            (activity as HomeActivity).setToolbarTitle(getString(R.string.menu_agenda))
    }
}
