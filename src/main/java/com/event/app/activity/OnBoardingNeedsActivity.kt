/*
 * Runs an onboarding screen where the user picks "needs" from a list that is loaded from the
 * server, split into filter tabs, searched, and then saved. Loading is a chain of callbacks:
 * getFilterList stores the filters, bindFilterData builds the tabs, getLeadNeedData stores the
 * full need list, and bindLeadNeedData asks for the user's own need and lead picks, which
 * updateUserLeadNeed writes back as flags. The adapter, the search watcher and the tabs all read
 * the rows stored in leadNeedDao, so every step depends on that table being filled first. Saving
 * sends the adapter's selected items and then either moves on to the next onboarding screen or
 * returns to settings.
 */
package com.event.app.activity

import com.event.app.utility.API_GET_FILTER_LIST_URL
import com.event.app.utility.API_GET_LEAD_NEED_LIST_URL
import com.event.app.utility.API_GET_LEAD_NEED_URL
import com.event.app.utility.API_SAVE_LEAD_NEED_URL
import com.event.app.utility.HEADER_AUTHORIZATION
import com.event.app.utility.ITEM_CHECK
import com.event.app.utility.PREF_TOKEN
import com.event.app.utility.RESPONSE_SUCCESS
import android.content.Intent
import android.os.Bundle
import android.support.design.widget.TabLayout
import android.support.v7.app.AlertDialog
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.Toolbar
import android.text.Editable
import android.text.TextWatcher
import android.widget.Button
import android.widget.TextView
import com.event.app.R
import com.event.app.adapter.NeedAdapter
import com.event.app.database.dao.FilterDao
import com.event.app.database.dao.LeadNeedDao
import com.event.app.database.dao.UserLeadNeedDao
import com.event.app.listeners.ItemClickListener
import com.event.app.models.LeadNeed
import com.event.app.net.JSONApi
import com.event.app.response.BaseResponse
import com.event.app.response.FilterListResponse
import com.event.app.response.LeadNeedListResponse
import kotlinx.android.synthetic.main.activity_on_boarding.*
import org.jetbrains.anko.sdk25.coroutines.onClick
import java.sql.SQLException

/**
 * The constructor builds its DAOs in the init block, so the declared SQLException can surface when
 * the activity object is created, before onCreate.
 */
class OnBoardingNeedsActivity @Throws(SQLException::class)
constructor() : BaseActivity(), TabLayout.OnTabSelectedListener {
    private var layoutManager: LinearLayoutManager? = null
    private lateinit var adapter: NeedAdapter
   private var userLeadNeedDao:UserLeadNeedDao
    /**
     * Filled from the need-list response; the adapter and search do not read it.
     */
    private var list:MutableList<LeadNeed>
    var filterDao:FilterDao
    var leadNeedDao:LeadNeedDao
    /**
     * Read from the "isFromSetting" intent extra, which defaults to false. It decides whether the
     * intro dialog shows and where a successful save leads.
     */
    private var isFromSetting:Boolean = false

    init {
        userLeadNeedDao = UserLeadNeedDao()
        list = ArrayList()
        filterDao = FilterDao()
        leadNeedDao = LeadNeedDao()
    }

    /**
     * Sets up the views and listeners first and starts the network chain last, so that each
     * callback finds the adapter, tabs and labels ready.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_on_boarding)
        val toolbar: Toolbar = findViewById(R.id.toolbar)
        setSupportActionBar(toolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.setDisplayShowHomeEnabled(true)

        val txtTitle:TextView = findViewById(R.id.txtTitle)
        txtTitle.text = getString(R.string.needs)

        layoutManager = LinearLayoutManager(this)
        rvLead.layoutManager = this.layoutManager
        adapter = NeedAdapter(this)
        rvLead.adapter = adapter
        // This shows the starting count. updateUserLeadNeed and the click listener below refresh
        // it once the picks load and whenever the selection changes.
        txtSelectedLead.text = adapter.countSelectedItems().toString()+" Selected Looking For"

        adapter.setOnItemClickListener(object :ItemClickListener{
            override fun onClick(objects: Any, action: Int) {
                // 4: an item was added to or removed from the selection
                if(action == ITEM_CHECK){
                    txtSelectedLead.text = adapter.countSelectedItems().toString()+" Selected Looking For"
                }
            }
        })

        isFromSetting = intent.getBooleanExtra("isFromSetting",false)

        // The explanatory dialog is shown only during first-time onboarding, not when the screen
        // is reopened from settings.
        if(!isFromSetting){
            val builder:AlertDialog.Builder = AlertDialog.Builder(this)
                    .setMessage(getString(R.string.need_list_message))
                    .setTitle(getString(R.string.need_list_title))
                    .setPositiveButton(R.string.ok) { dialog, id -> dialog.dismiss() }
            builder.show()
        }
        val btnContinue:Button = findViewById(R.id.btnContinue)
        btnContinue.onClick {
            saveLeadNeed()
        }

        val tabLayout:TabLayout = findViewById(R.id.tabLayout)
        tabLayout.addOnTabSelectedListener(this)

        // Each keystroke re-reads every stored row, so matches carry the selected and blocked
        // flags set by updateUserLeadNeed. Before the need list arrives, this search has nothing
        // to match.
        edtSearch.addTextChangedListener(object :TextWatcher{
            override fun afterTextChanged(s: Editable?) {
                adapter.setSearchItems(edtSearch.text.toString(),leadNeedDao.queryForAll().toMutableList())
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

        })
        getFilterList()
    }

    /**
     * The request carries the adapter's current selection and a bearer token read from
     * preferences; an empty token still produces a "Bearer " header.
     */
    private fun saveLeadNeed(){
        JSONApi(gPref).withContext(this,gPref)
                .parser(BaseResponse::class.java)
                .requestParams(paramsBuilder.getSaveLeadNeedParams(adapter.selectedItems(),false))
                .addHeader(HEADER_AUTHORIZATION, "Bearer "+ gPref.getSharedPreferenceString(this,PREF_TOKEN,""))
                .handleNetworkError(true)
                .onSuccess(object: JSONApi.OnSuccess<BaseResponse> {
                    override fun onSuccess(response: BaseResponse) {
                        // A reply with any other status code does nothing visible: there is no
                        // message and no navigation.
                        if (response.status_code == RESPONSE_SUCCESS){
                            if(!isFromSetting) {
                                startActivity(Intent(this@OnBoardingNeedsActivity, OnBoardingLeadsActivity::class.java))
                            }else{
                                onBackPressed()
                            }
                        }
                    }
                })
                .onFailure(object: JSONApi.OnFailure {
                    // Every failure is logged, but a toast appears only when the error text is
                    // non-empty.
                    override fun onFail(error: String) {
                        appLogger.log("error$error")
                        if(error.isNotEmpty()){
                            messageUtil.showToast(error)
                        }
                    }
                })
                .executeJsonPost(API_SAVE_LEAD_NEED_URL)
    }

    override fun onTabSelected(tab: TabLayout.Tab?) {
        // The match ignores case, so the "All" tab added in bindFilterData matches "ALL" and
        // reloads every row. Any other tab looks up its filter by the tab text and shows only the
        // needs stored under that filter's id.
        if(tab?.text.toString().equals("ALL",true))adapter.setItem() else adapter.setFilterData(leadNeedDao.leadNeedByFilter(filterDao.findByName(tab?.text.toString()).id))

    }

    /**
     * This first request sends no authorization header, unlike the pick and save requests, and it
     * starts the whole loading chain.
     */
    private fun getFilterList(){
        JSONApi(gPref).withContext(this,gPref).parser(FilterListResponse::class.java)
                .handleNetworkError(true)
                .onSuccess(object : JSONApi.OnSuccess<FilterListResponse> {
                    override fun onSuccess(response: FilterListResponse) {
                        if (response.status_code == RESPONSE_SUCCESS) {
                            // The stored filters are replaced rather than merged, so tabs are
                            // built only from the latest response.
                            filterDao.removeAll()
                            filterDao.addAll(response.filterResult.filters)
                            bindFilterData()
                        }else{
                            // On a non-success status, the error text is force-unwrapped, so a
                            // reply without an error message throws here.
                            messageUtil.showMessageDialog(response.error!!)
                        }
                    }
                })
                .onFailure(object: JSONApi.OnFailure {
                    override fun onFail(error: String) {
                        appLogger.log("error$error")
                        if(error.isNotEmpty()){
                            messageUtil.showToast(error)
                        }
                    }
                })
                .executeGet(API_GET_FILTER_LIST_URL)
    }

    private fun bindFilterData(){
        val tabLayout:TabLayout = findViewById(R.id.tabLayout)
        // "All" is inserted at position 0 and the filter tabs are appended after it. For example,
        // filters A and B give the tabs All, A, B. Adding the first tab to an empty TabLayout
        // selects it, which calls onTabSelected with "All".
        tabLayout.addTab(tabLayout.newTab().setText("All"),0)
        for( filter in filterDao.queryForAll()){
            tabLayout.addTab(tabLayout.newTab().setText(filter.filterName))
        }
        // The need list is requested only after the filters are stored, because tab filtering
        // looks up filter ids in filterDao.
        getLeadNeedData()
    }

    private fun getLeadNeedData(){
        // Both tables are cleared before the request, so a failed request leaves search and tabs
        // with no rows.
        userLeadNeedDao.removeAll()
        leadNeedDao.removeAll()
        JSONApi(gPref).withContext(this,gPref).parser(LeadNeedListResponse::class.java)
                .handleNetworkError(true)
                .progress(false)
                .onSuccess(object : JSONApi.OnSuccess<LeadNeedListResponse> {
                    override fun onSuccess(response: LeadNeedListResponse) {
                        if (response.status_code == RESPONSE_SUCCESS) {
                            // The in-memory list is only appended to here. The search watcher
                            // filters the stored rows in leadNeedDao, with their flags.
                            list.addAll(response.leadNeedResult.leadNeeds)
                            leadNeedDao.addAll(response.leadNeedResult.leadNeeds)
                            bindLeadNeedData()
                        }else{
                            messageUtil.showMessageDialog(response.error!!)
                        }
                    }
                })
                .onFailure(object: JSONApi.OnFailure {
                    override fun onFail(error: String) {
                        appLogger.log("error$error")
                        if(error.isNotEmpty()){
                            messageUtil.showToast(error)
                        }
                    }
                })
                .executeGet(API_GET_LEAD_NEED_LIST_URL)


    }

    private fun bindLeadNeedData(){
        // The two pick requests are started back to back without waiting for each other. Each
        // reply is applied on its own as it arrives, and the label count is updated after each
        // one.
        userLeadNeedDao.removeAll()
        getSelectedLeadNeed(false)
        getSelectedLeadNeed(true)
    }
    private fun getSelectedLeadNeed(isLead:Boolean){
        // The same endpoint is used with a "/lead" or "/need" suffix. The flag is passed on
        // unchanged, so the reply is applied with the matching meaning.
        val url:String = if (isLead){
            API_GET_LEAD_NEED_URL + "/lead"
        } else{
            API_GET_LEAD_NEED_URL + "/need"
        }
        JSONApi(gPref).withContext(this,gPref).parser(LeadNeedListResponse::class.java)
                .handleNetworkError(true)
                .progress(false)
                .addHeader(HEADER_AUTHORIZATION,"Bearer "+gPref.getSharedPreferenceString(this,PREF_TOKEN,""))
                .onSuccess(object : JSONApi.OnSuccess<LeadNeedListResponse> {
                    override fun onSuccess(response: LeadNeedListResponse) {
                        if (response.status_code == RESPONSE_SUCCESS) {
                            // A non-success status is ignored here without a message, which leaves
                            // the stored flags as the need list delivered them.
                            updateUserLeadNeed(response.leadNeedResult.leadNeeds,isLead)
                        }
                    }
                })
                .onFailure(object: JSONApi.OnFailure {
                    override fun onFail(error: String) {
                        appLogger.log("error$error")
                        if(error.isNotEmpty()){
                            messageUtil.showToast(error)
                        }
                    }
                })
                .executeGet(url)

    }

    /**
     * Items from the need list become selected and unblocked, while items from the lead list
     * become blocked and unselected. Each item is written back to leadNeedDao, and the adapter
     * and the count label then reload so the new flags show.
     */
    fun updateUserLeadNeed(data: List<LeadNeed>,lead:Boolean){

        if(!lead) {
            data.forEach {
                it.isSelected = true
                it.isBlocked = false
                leadNeedDao.update(it)
            }
        }else{
            data.forEach {
                it.isSelected = false
                it.isBlocked = true
                leadNeedDao.update(it)
            }
        }
        adapter.setItem()
        txtSelectedLead.text = adapter.countSelectedItems().toString()+" Selected Looking For"
    }

    /**
     * Tapping the current tab again does not re-filter the list.
     */
    override fun onTabReselected(tab: TabLayout.Tab?) {

    }

    override fun onTabUnselected(tab: TabLayout.Tab?) {
    }
}
