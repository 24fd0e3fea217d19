/*
 * Lists event users in three tabs and a search box, loading each list from one GET endpoint whose
 * last path segment names the list kind. Tab selection and text changes both feed getSuggested,
 * which replaces the shared list and hands it to the adapter while toggling between the list and
 * the empty layout. The adapter's completion listener redoes that toggle from its own item count.
 * Tapping a user copies two fields and opens the detail screen for a result.
 */
package com.event.app.fragment

import com.event.app.utility.API_GET_NETWORK_TAB_SELECTED_URL
import android.content.Intent
import android.os.Bundle
import android.support.design.widget.TabLayout
import android.support.v7.widget.LinearLayoutManager
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.event.app.R
import com.event.app.activity.HomeActivity
import com.event.app.activity.UserDetailActivity
import com.event.app.adapter.NetworkingAdapter
import com.event.app.listeners.ItemClickListener
import com.event.app.listeners.OnListCompleteListener
import com.event.app.models.User
import com.event.app.net.JSONApi
import com.event.app.response.ConnectionResponse
import com.event.app.utility.Utility
import com.event.app.utility.HEADER_AUTHORIZATION
import com.event.app.utility.PREF_TOKEN
import com.event.app.utility.RESPONSE_SUCCESS
import kotlinx.android.synthetic.main.fragment_networking.*

class NetworkingFragment : BaseFragment(), TabLayout.OnTabSelectedListener {
    // Built in onViewCreated before any listener or request can touch it.
    private lateinit var adapter: NetworkingAdapter
    private var layoutManager: LinearLayoutManager? = null
    // Request code for the detail screen; onActivityResult matches on it.
    val RESPONSE_RESULT = 203
    // Last list kind requested by the watcher or a tab, such as "industry" or "search"; it stays
    // empty until one of them fires, since the first load passes "suggested" directly.
    var type: String = ""

    // The same instance is cleared, refilled and passed to the adapter on every successful
    // response.
    var list: MutableList<User> = arrayListOf()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {


        return inflater.inflate(R.layout.fragment_networking, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        tabLayout.addTab(tabLayout.newTab().setText("SUGGESTED"))
        tabLayout.addTab(tabLayout.newTab().setText("INDUSTRY"))
        tabLayout.addTab(tabLayout.newTab().setText("LOOKING FOR"))
        layoutManager = LinearLayoutManager(activity)
        rvConnections.layoutManager = layoutManager
        adapter = NetworkingAdapter(activity!!.applicationContext)
        rvConnections.adapter = adapter

        adapter.setOnListCompleteListener(object : OnListCompleteListener {
            override fun onListComplete() {
                // Both views are hidden first, so after the refresh exactly one is shown: the
                // empty layout when itemCount is 0, otherwise the list.
                layoutEmpty_network.visibility = View.GONE
                rvConnections.visibility = View.GONE

                adapter.notifyDataSetChanged()

                if (adapter.itemCount == 0) {

                    layoutEmpty_network.visibility = View.VISIBLE
                } else rvConnections.visibility = View.VISIBLE

            }
        })
        adapter.setOnItemClickListener(object : ItemClickListener {
            override fun onClick(objects: Any, action: Int) {
                // appUserId and speakerImage are filled from id and userImage before the user is
                // passed to the detail screen.
                var user = objects as User
                user.appUserId = user.id
                user.speakerImage = user.userImage
                startActivityForResult(Intent(activity, UserDetailActivity::class.java)
                        .putExtra("user", user), RESPONSE_RESULT)
            }
        })
        edtSearch.clearFocus()
        tabLayout.addOnTabSelectedListener(this)
        // Initial load for the first tab.
        getSuggested("suggested")
        edtSearch.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                if (edtSearch.text.length == 0) {
                    // The tab text is lowercased to form the path segment, e.g. "INDUSTRY" becomes
                    // "industry"; "LOOKING FOR" becomes "looking for" and is then mapped to
                    // "needs" by the case-insensitive check below.
                    type = tabLayout.getTabAt(tabLayout.selectedTabPosition)?.text.toString().toLowerCase()
                    if (type.equals("LOOKING FOR", true)) type = "needs"
                    getSuggested(type)
                } else {
                    // Any non-empty text switches to the "search" endpoint; the text itself goes
                    // in the request parameters.
                    type = "search"
                    getSuggested(type)
                }

            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

            }

        })

    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        when (requestCode) {
            RESPONSE_RESULT -> {

            }
        }
    }


    private fun getSuggested(type: String) {
        // Requests API_GET_NETWORK_TAB_SELECTED_URL plus the kind, e.g. ending in "suggested",
        // with the current search text as parameters for every kind, a Bearer token read from
        // preferences (empty if absent) and no progress indicator.
        JSONApi(gPref).withContext(activity!!, gPref)
                .parser(ConnectionResponse::class.java)
                .handleNetworkError(true)
                .progress(false)
                .requestParams(paramsBuilder.getSuggestedParams(edtSearch.text.toString()))
                .addHeader(HEADER_AUTHORIZATION, "Bearer " + gPref.getSharedPreferenceString(activity!!, PREF_TOKEN, ""))
                .onSuccess(object : JSONApi.OnSuccess<ConnectionResponse> {
                    override fun onSuccess(response: ConnectionResponse) {
                        if (response.status_code == RESPONSE_SUCCESS) {
                            list.clear()
                            list.addAll(response.connectionResult.users)
                            if (list.size > 0) {
                                // The synthetic view references can be null if the response
                                // arrives after the view is gone, so each is checked.
                                if (rvConnections != null)
                                    rvConnections.visibility = View.VISIBLE

                                if (layoutEmpty_network != null) layoutEmpty_network.visibility = View.GONE

                            } else {
                                if (layoutEmpty_network != null) layoutEmpty_network.visibility = View.VISIBLE
                                if (rvConnections != null)
                                    rvConnections.visibility = View.GONE
                            }
                            adapter.setItem(list)

                        } else
                            messageUtil.showMessageDialog(response.error!!)
                    }
                })
                .onFailure(object : JSONApi.OnFailure {
                    override fun onFail(error: String) {
                        appLogger.log("error" + error)
                        // Empty error messages are only logged, not shown.
                        if (error.length != 0)
                            messageUtil.showToast(error)
                    }
                })
                .executeGet(API_GET_NETWORK_TAB_SELECTED_URL + type)
    }

    override fun onTabReselected(tab: TabLayout.Tab?) {

    }

    override fun onTabUnselected(tab: TabLayout.Tab?) {

    }

    override fun onTabSelected(tab: TabLayout.Tab?) {
        // Setting the text also runs afterTextChanged, whose empty-text branch requests the list
        // for the selected tab.
        edtSearch.setText("")

        Utility.hideKeyboard(edtSearch)
        // Tab text is matched ignoring case; "LOOKING FOR" maps to the "needs" kind, and text
        // matching no branch makes no request.
        when {
            tab?.text.toString().equals("SUGGESTED", true) -> {
                getSuggested("suggested")
                type = "suggested"
            }
            tab?.text.toString().equals("NEARBY", true) -> {
                getSuggested("nearby")
                type = "nearby"

            }
            tab?.text.toString().equals("INDUSTRY", true) -> {
                getSuggested("industry")
                type = "industry"
            }
            tab?.text.toString().equals("LOOKING FOR", true) -> {
                getSuggested("needs")
                type = "needs"
            }


        }
    }

    override fun onResume() {
        super.onResume()
        // The networking title is only applied when hosted by HomeActivity.
        if (activity is HomeActivity) {

            (activity as HomeActivity).setToolbarTitle(getString(R.string.menu_networking))
        }
    }


}
