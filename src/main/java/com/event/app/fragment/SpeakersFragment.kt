/*
 * Lists speakers in a three-column grid, fetched once per view creation and sorted by full name.
 * getSpeaker fills list, which keeps the full fetched set; each search edit passes its text and
 * that list to the adapter. The adapter's list-complete callback then shows either the grid or the
 * empty-state layout by item count, and tapping a speaker opens its detail screen.
 */
package com.event.app.fragment

import com.event.app.utility.API_SPEAKER_URL
import com.event.app.utility.RESPONSE_SUCCESS
import android.content.Intent
import android.os.Bundle
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.RecyclerView
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.LinearLayout

import com.event.app.R
import com.event.app.activity.HomeActivity
import com.event.app.activity.UserDetailActivity
import com.event.app.adapter.SpeakerListAdapter
import com.event.app.database.dao.UserDao
import com.event.app.listeners.ItemClickListener
import com.event.app.listeners.OnListCompleteListener
import com.event.app.models.User
import com.event.app.net.JSONApi
import com.event.app.response.SpeakerResponse

import java.util.ArrayList
import java.util.Collections
import java.util.Comparator

class SpeakersFragment : BaseFragment() {


    private lateinit var adapter: SpeakerListAdapter
    /**
     * Holds every speaker from the last fetch; searches are always given this full list, not the
     * adapter's current items.
     */
    var list: MutableList<User> = ArrayList<User>()
    var userDao: UserDao = UserDao()
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_speakers, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        requireView().findViewById<RecyclerView>(R.id.rvSpeakers).layoutManager = GridLayoutManager(activity, 3)
        adapter = SpeakerListAdapter(activity!!.applicationContext)
        requireView().findViewById<RecyclerView>(R.id.rvSpeakers).adapter = adapter

        // Both views are hidden first, then exactly one is shown: the empty layout when the
        // adapter has no items, the grid otherwise. requireView throws if this fires after the
        // view is gone.
        adapter.setOnListCompleteListener(object : OnListCompleteListener {
            override fun onListComplete() {
                requireView().findViewById<LinearLayout>(R.id.layoutEmpty_speaker).visibility = View.GONE
                requireView().findViewById<RecyclerView>(R.id.rvSpeakers).visibility = View.GONE

                adapter.notifyDataSetChanged()

                if (adapter.itemCount == 0) {
                    requireView().findViewById<LinearLayout>(R.id.layoutEmpty_speaker).visibility = View.VISIBLE
                } else {
                    requireView().findViewById<RecyclerView>(R.id.rvSpeakers).visibility = View.VISIBLE
                }


            }
        })

        adapter.setOnItemClickListener(object : ItemClickListener {
            override fun onClick(objects: Any, action: Int) {
                val user = objects as User
                // This changes the User instance held in list itself, before it is put into the
                // intent.
                user.type = "speaker"
                startActivity(Intent(activity, UserDetailActivity::class.java)
                        .putExtra("user", user))
            }
        })
        requireView().findViewById<EditText>(R.id.edtSearch).clearFocus()

        getSpeaker()

        requireView().findViewById<EditText>(R.id.edtSearch).addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {

                // Every edit sends the query and the full list; the filtering itself is done by
                // setSearchItems.
                adapter.setSearchItems(requireView().findViewById<EditText>(R.id.edtSearch).text.toString(), list)

            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }

        })

    }

    override fun onResume() {
        super.onResume()

        if (activity is HomeActivity) {
            (activity as HomeActivity).setToolbarTitle(getString(R.string.menu_speaker))

        }
    }

    private fun getSpeaker() {

        // Clearing first stops a repeated fetch from appending the same speakers twice.
        list.clear()
        JSONApi(gPref)
                .withContext(activity!!, gPref)
                .parser(SpeakerResponse::class.java)
                .handleNetworkError(true)
                .onSuccess(object : JSONApi.OnSuccess<SpeakerResponse> {
                    override fun onSuccess(result: SpeakerResponse) {
                        if (result.status_code == RESPONSE_SUCCESS) {
                            for (user in result.speakerResult.user) {
                                list.add(user)
                            }


                            // Visibility is chosen from the raw response count, before sorting and
                            // before the adapter receives the items.
                            if (list.size > 0) {
                                // Safe calls leave these lines doing nothing if the view was
                                // destroyed before the response arrived.
                                view?.findViewById<RecyclerView>(R.id.rvSpeakers)?.visibility = View.VISIBLE
                                view?.findViewById<LinearLayout>(R.id.layoutEmpty_speaker)?.visibility = View.GONE
                            } else {
                                view?.findViewById<LinearLayout>(R.id.layoutEmpty_speaker)?.visibility = View.VISIBLE
                                view?.findViewById<RecyclerView>(R.id.rvSpeakers)?.visibility = View.GONE
                            }
                            // Sorting happens in place, so the list later handed to searches is in
                            // name order too.
                            Collections.sort(list, comparator)
                            adapter.setItem(list)

                        } else {
                            // Any status other than RESPONSE_SUCCESS needs a non-null error, or
                            // the !! throws.
                            messageUtil.showMessageDialog(result.error!!)
                        }

                    }

                })
                .onFailure(object : JSONApi.OnFailure {
                    override fun onFail(message: String) {
                        appLogger.log("error" + message)
                        // Failures are always logged; only a non-empty message is shown as a
                        // toast.
                        if (message.length != 0)
                            messageUtil.showToast(message)
                    }

                })
                .executeGet(API_SPEAKER_URL)
    }

    /**
     * As a property it is set when the fragment is constructed, before any response can arrive,
     * although it is declared after getSpeaker.
     */
    var comparator = object : Comparator<User> {
        override fun compare(o1: User?, o2: User?): Int {
            // Case-sensitive compare of "fname lname": "Ann Bell" sorts before "Ann Lee" because
            // 'B' precedes 'L', and any uppercase initial sorts before any lowercase one. A null
            // user throws.
            return (o1!!.fname + " " + o1.lname).compareTo(o2!!.fname + " " + o2.lname)
        }
    }

}
