/*
 * Lists the connections fetched from API_GET_CONNECTION_URL, grouped into sent, pending and
 * accepted sections with header rows, and opens a detail screen when a row is tapped. Data flows
 * from getConnection to bindList to adapter.setItem, and bindList leaves the grouped rows in list,
 * which the search box hands to the adapter for filtering. A refetch happens when the view is
 * created, when any screen started from here returns, and when an "Event_connection" broadcast
 * arrives while the fragment is resumed. The adapter's completion callback chooses between the
 * empty layout and the list.
 */
package com.event.app.fragment

import com.event.app.utility.API_GET_CONNECTION_URL
import com.event.app.utility.HEADER_AUTHORIZATION
import com.event.app.utility.PREF_ID
import com.event.app.utility.PREF_TOKEN
import com.event.app.utility.RESPONSE_SUCCESS
import com.event.app.utility.STATUS_ACCEPTED
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.event.app.R
import com.event.app.activity.CommonActivity
import com.event.app.activity.HomeActivity
import com.event.app.activity.MadeConnectionActivity
import com.event.app.activity.UserDetailActivity
import com.event.app.adapter.ConnectionAdapter
import com.event.app.listeners.ItemClickListener
import com.event.app.listeners.OnListCompleteListener
import com.event.app.models.User
import com.event.app.net.JSONApi
import com.event.app.response.ConnectionResponse
import kotlinx.android.synthetic.main.fragment_connection.*
import org.jetbrains.anko.sdk25.coroutines.onClick

class ConnectionFragment : BaseFragment() {

    private lateinit var adapter: ConnectionAdapter
    private lateinit var layoutManager: LinearLayoutManager
    /**
     * Request code used by both startActivityForResult calls and matched in onActivityResult.
     */
    var RESPONSE_RESULT = 201
    var intentFilter = IntentFilter("Event_connection")
    /**
     * Refetches the connections for each broadcast matching intentFilter, but only between
     * onResume, which registers it, and onPause, which unregisters it.
     */
    var receiver: BroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            //update
            getConnection()
        }
    }

    /**
     * Briefly holds the raw users from getConnection, then is replaced by bindList with the
     * grouped rows, headers included.
     */
    var list: MutableList<User> = ArrayList()
    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {


        return inflater.inflate(R.layout.fragment_connection, container, false);

    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        layoutManager = LinearLayoutManager(activity!!)
        rvConnections.layoutManager = layoutManager
        adapter = ConnectionAdapter(activity!!.applicationContext)
        rvConnections.adapter = adapter




        // Both views are hidden first and exactly one is shown again, chosen by adapter.itemCount,
        // so a zero count always ends on the empty layout.
        adapter.setOnListCompleteListener(object : OnListCompleteListener {
            override fun onListComplete() {

                layoutEmpty1.visibility = View.GONE
                rvConnections.visibility = View.GONE
                adapter.notifyDataSetChanged()
                if (adapter.itemCount == 0) {
                    layoutEmpty1.visibility = View.VISIBLE
                } else {
                    rvConnections.visibility = View.VISIBLE
                }
            }
        })


        adapter.setOnItemClickListener(object : ItemClickListener {
            override fun onClick(objects: Any, action: Int) {
                val user = objects as User
               // Header rows are skipped, so tapping a section title does nothing.
               if(!user.isHeader){
                   // Copies id and userImage into appUserId and speakerImage on the list's own
                   // object before it is sent as the "user" extra.
                   user.appUserId=user.id
                   user.speakerImage=user.userImage


                   // A row goes to MadeConnectionActivity only if it is not accepted and was not
                   // sent by the stored PREF_ID user. For example, status pending with from equal
                   // to another id is incoming, while an accepted row or one sent by this user
                   // goes to UserDetailActivity.
                   if (user.status!=STATUS_ACCEPTED && user.from!=gPref.getSharedPreferenceInt(activity!!,PREF_ID,0)) {
                       // request made by the other user
                       startActivityForResult(Intent(activity, MadeConnectionActivity::class.java).putExtra("user", user),RESPONSE_RESULT)


                   }else {
                       startActivityForResult(Intent(activity, UserDetailActivity::class.java).putExtra("user",user),RESPONSE_RESULT)


                   }
               }
            }

        })

        edtSearch.clearFocus()

        getConnection()
        edtSearch.addTextChangedListener(object : TextWatcher {
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            override fun beforeTextChanged(
                s: CharSequence?,
                start: Int,
                count: Int,
                after: Int
            ) {
            }

            override fun afterTextChanged(s: Editable?) {
                // Filters against `list`, which BindList sets to the grouped rows with their
                // headers.
                adapter.setSearchItems(edtSearch.text.toString(), list)
            }
        })
        btn_seeYourSuggestion.onClick {

            if (activity is HomeActivity) {
                (activity as HomeActivity).setToolbarTitle(getString(R.string.menu_networking))
                (activity as HomeActivity).bindFragments(getString(R.string.menu_networking), NetworkingFragment())
            } else {
                startActivity(Intent(activity, CommonActivity::class.java)
                    .putExtra("title", getString(R.string.menu_networking)))
            }

            }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
         // Refetches for any result code, including a cancelled return, so the list reflects
         // whatever the opened screen changed.
         if (requestCode == RESPONSE_RESULT) {
            getConnection()

            }

}

    override fun onResume() {
        super.onResume()
        if (activity is HomeActivity) (activity as HomeActivity).setToolbarTitle(getString(R.string.connection))
        // Must stay paired with unregisterReceiver in onPause, since each resume registers the
        // same receiver again.
        activity!!.registerReceiver(receiver, intentFilter);

    }
    override fun onPause() {
        super.onPause()
        activity!!.unregisterReceiver(receiver)
    }
    private fun getConnection() {

        // Authenticated GET with the token stored under PREF_TOKEN. The parsed ConnectionResponse
        // reaches onSuccess, and transport errors reach onFail.
        JSONApi(gPref).withContext(activity!!,gPref).parser(
            ConnectionResponse::class.java
        ).addHeader(
            HEADER_AUTHORIZATION,
            "Bearer " +  gPref.getSharedPreferenceString(activity!!, PREF_TOKEN, "")!!
        ).handleNetworkError(true).onSuccess(object : JSONApi.OnSuccess<ConnectionResponse> {
            override fun onSuccess(response: ConnectionResponse) {
                if (response.status_code == RESPONSE_SUCCESS) {
                    list.clear()
                    list.addAll(response.connectionResult.users)
                    // Visibility here follows the raw user count before headers are added. An
                    // empty result shows layoutEmpty1, and bindList then passes an empty
                    // sectionList to the adapter.
                    if(list.size>0){
                        rvConnections.visibility=View.VISIBLE
                        layoutEmpty1.visibility=View.GONE

                    }else{
                        rvConnections.visibility=View.GONE
                        layoutEmpty1.visibility=View.VISIBLE
                    }
                    bindList(response.connectionResult.users)
                } else {
                    // Any status other than RESPONSE_SUCCESS shows the server error in a dialog
                    // and leaves the current rows unchanged.
                    messageUtil.showMessageDialog(response.error!!)
                }
            }
        }).onFailure(object : JSONApi.OnFailure {
            override fun onFail(error: String) {
                appLogger.log("error$error")
                // Every failure is logged, but an empty message produces no toast.
                if (error.isNotEmpty()) messageUtil.showToast(error)


            }
        }).executeGet(API_GET_CONNECTION_URL)

    }

    // Groups the users into sent, pending and accepted sections, each preceded by a header item
   private fun bindList(users: List<User>) {

        var requestListpending: ArrayList<User> = ArrayList();


        var requestListAccepted: ArrayList<User> = ArrayList();
        var requestListSent: ArrayList<User> = ArrayList();
        val sectionList: MutableList<User> =
            ArrayList<User>()
        // Accepted status takes precedence over the sender. Only non-accepted rows are split by
        // whether from equals the stored PREF_ID, read with a default of 0.
        for (user in users) {
            if(user.status==STATUS_ACCEPTED) requestListAccepted.add(user)
            else if(user.from==gPref.getSharedPreferenceInt(activity!!,PREF_ID,0)) requestListSent.add(user)
            else requestListpending.add(user)
        }
        //first sent requests
        if (requestListSent.isNotEmpty()) {
            // Headers are plain User objects marked isHeader, added only when their section has
            // rows, so empty sections show no title.
            val sectionHeader = User()
            sectionHeader.name = "Sent Requests"
            sectionHeader.isHeader=true
            sectionList.add(sectionHeader)
        }
        // Order is sent, then pending, then accepted. For example, one sent user S, no pending and
        // one accepted user A give [Sent Requests, S, My Connections, A].
        sectionList.addAll(requestListSent)

        //second pending
        if (requestListpending.isNotEmpty()) {
            val sectionHeader = User()
            sectionHeader.name = "Pending Requests"
            sectionHeader.isHeader=true
            sectionList.add(sectionHeader)
        }
        sectionList.addAll(requestListpending)


        //third my connection
        if (requestListAccepted.isNotEmpty()) {
            val sectionHeader = User()
            sectionHeader.name = "My Connections"
            sectionHeader.isHeader=true
            sectionList.add(sectionHeader)
        }
        sectionList.addAll(requestListAccepted)

        // list and the adapter now share the same grouped list, so a search filters rows that
        // include the header items.
        list = sectionList
        adapter.setItem(sectionList)

    }
}
