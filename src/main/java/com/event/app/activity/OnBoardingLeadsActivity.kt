/*
 * Lets a user pick lead needs during onboarding or from settings, then saves the picks to the
 * server. Loading runs as a chain of callbacks started in onCreate. Filters are fetched and
 * stored, and tabs are built from them. Next the full lead-need list is fetched into LeadNeedDao,
 * then two more requests mark the user's current picks as selected or blocked. Search, tab
 * filtering and the count label all read from the DAO-backed adapter, and the Continue button
 * posts the adapter's selected items.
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
import android.text.Editable
import android.text.TextWatcher

import com.event.app.R
import com.event.app.adapter.LeadAdapter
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

import java.sql.SQLException
import java.util.ArrayList

class OnBoardingLeadsActivity
@Throws(SQLException::class)
constructor() : BaseActivity(), TabLayout.OnTabSelectedListener {

  // Set from the intent extra in onCreate; it decides whether the intro dialog shows and where a
  // successful save leads.
  private var isFromSetting = false
  private var list: MutableList<LeadNeed> = ArrayList()
  // Only cleared here, before each lead-need reload.
  private var userLeadNeedDao: UserLeadNeedDao = UserLeadNeedDao()
  private lateinit var adapter: LeadAdapter
  private lateinit var layoutManager: LinearLayoutManager

  // Filter rows are stored locally so the tabs and onTabSelected can turn a tab's text into a
  // filter id.
  var filterDao: FilterDao = FilterDao()
  var leadNeedDao: LeadNeedDao = LeadNeedDao()

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    setContentView(R.layout.activity_on_boarding)
    setSupportActionBar(toolbar)
    supportActionBar?.setDisplayHomeAsUpEnabled(true)
    supportActionBar?.setDisplayShowHomeEnabled(true)
    txtTitle.text = getString(R.string.leads)

    layoutManager = LinearLayoutManager(this)
    rvLead.layoutManager = layoutManager
    adapter = LeadAdapter(this)
    rvLead.adapter = adapter
    // The same count text is built at three places (here, in the click listener and after each
    // status update), so a wording change must be made in all three.
    txtSelectedLead.text = adapter.countSelectedItems().toString() + " Selected Knows About"
    adapter.setOnItemClickListener(object : ItemClickListener {
      override fun onClick(objects: Any, action: Int) {
        if (action == ITEM_CHECK) {
          txtSelectedLead.text = adapter.countSelectedItems().toString() + " Selected Knows About"
        }
      }
    })
    // Without the extra this counts as first-time onboarding: the explanatory dialog shows and a
    // successful save goes on to HomeActivity.
    isFromSetting = intent.getBooleanExtra("isFromSetting", false)
    if (!isFromSetting) {
      AlertDialog.Builder(this).setMessage(getString(R.string.lead_list_message))
          .setTitle(getString(R.string.lead_list_title))
          .setPositiveButton(R.string.ok) { dialog, _ -> dialog.dismiss() }
          .show()
    }
    btnContinue.setOnClickListener {
      saveLeadNeed()
    }

    edtSearch.addTextChangedListener(object : TextWatcher {
      override fun afterTextChanged(s: Editable?) {
        // Search runs over the stored rows, so results keep their picked and blocked flags.
        adapter.setSearchItems(edtSearch.text.toString(), leadNeedDao.queryForAll())
      }

      override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

      }

      override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

      }

    })
    tabLayout.addOnTabSelectedListener(this)
    // Starts the load chain; everything after the filter list is reached only through success
    // callbacks.
    getFilterList()
  }

  // Posts the adapter's selected items with a bearer token read from shared preferences.
  private fun saveLeadNeed() {
    JSONApi(gPref).withContext(this, gPref).parser(BaseResponse::class.java)
        .requestParams(paramsBuilder.getSaveLeadNeedParams(adapter.selectedItems(), true))
        .addHeader(HEADER_AUTHORIZATION, "Bearer " + gPref.getSharedPreferenceString(this, PREF_TOKEN, ""))
        .handleNetworkError(true)
        .onSuccess(object : JSONApi.OnSuccess<BaseResponse> {
          override fun onSuccess(response: BaseResponse) {
            // Only a success status moves on; any other status code leaves the screen as it is
            // with no message.
            if (response.status_code == RESPONSE_SUCCESS) {
              // From onboarding the activity is replaced by HomeActivity and finished so Back
              // can't return here; from settings it just goes back.
              if (!isFromSetting) {
                startActivity(Intent(this@OnBoardingLeadsActivity, HomeActivity::class.java))
                finish()
              } else {
                onBackPressed()
              }
            }
          }
        })
        .onFailure(object : JSONApi.OnFailure {
          override fun onFail(error: String) {
            appLogger.log("error" + error)
            // The error is always logged, but a toast appears only when there is text to show.
            if (error.isNotEmpty()) {
              messageUtil.showToast(error)
            }
          }
        })
        .executeJsonPost(API_SAVE_LEAD_NEED_URL)
  }

  override fun onTabUnselected(tab: TabLayout.Tab?) {

  }

  override fun onTabReselected(tab: TabLayout.Tab?) {

  }

  // Tab text is matched case-insensitively against "ALL", so the "All" tab built in bindFilterData
  // restores the full list. Any other tab's text must equal a stored filterName, whose id then
  // selects the lead needs shown.
  override fun onTabSelected(tab: TabLayout.Tab?) {
    if (tab?.text.toString().equals("ALL", true)) {
      adapter.setItem()
    } else {
      adapter.setFilterData(leadNeedDao.leadNeedByFilter(filterDao.findByName(tab?.text.toString()).id))
    }

  }

  // On success the stored filters are replaced, not merged; on failure no tabs are built and the
  // lead-need load never starts.
  private fun getFilterList() {
    JSONApi(gPref).withContext(this, gPref).parser(FilterListResponse::class.java)
        .handleNetworkError(true)
        .onSuccess(object : JSONApi.OnSuccess<FilterListResponse> {
          override fun onSuccess(response: FilterListResponse) {
            when (response.status_code) {
              RESPONSE_SUCCESS -> {
                filterDao.removeAll()
                filterDao.addAll(response.filterResult.filters)
                bindFilterData()
              }
              else -> messageUtil.showMessageDialog(response.error!!)
            }
          }
        })
        .onFailure(object : JSONApi.OnFailure {
          override fun onFail(error: String) {
            appLogger.log("error" + error)
            if (error.isNotEmpty()) {
              messageUtil.showToast(error)
            }
          }
        })
        .executeGet(API_GET_FILTER_LIST_URL)
  }

  private fun bindFilterData() {
    // "All" is forced to index 0, and one tab per stored filter follows in query order.
    tabLayout.addTab(tabLayout.newTab().setText("All"), 0)
    for (filter in filterDao.queryForAll()) {
      tabLayout.addTab(tabLayout.newTab().setText(filter.filterName))
    }
    // Lead needs load only after the tabs exist, keeping the chain in a fixed order.
    getLeadNeedData()
  }

  private fun getLeadNeedData() {
    // Both tables are emptied before the request, so if it fails they stay empty and search and
    // tabs show nothing until the next load.
    userLeadNeedDao.removeAll()
    leadNeedDao.removeAll()
    JSONApi(gPref).withContext(this, gPref).parser(LeadNeedListResponse::class.java)
        .handleNetworkError(true)
        .progress(false)
        .onSuccess(object : JSONApi.OnSuccess<LeadNeedListResponse> {
          override fun onSuccess(response: LeadNeedListResponse) {
            when (response.status_code) {
              RESPONSE_SUCCESS -> {
                // The DAO feeds search and tab filtering.
                list.addAll(response.leadNeedResult.leadNeeds)
                leadNeedDao.addAll(response.leadNeedResult.leadNeeds)
                bindLeadNeedData()
              }
              else -> messageUtil.showMessageDialog(response.error!!)
            }
          }
        })
        .onFailure(object : JSONApi.OnFailure {
          override fun onFail(error: String) {
            appLogger.log("error" + error)
            if (error.isNotEmpty()) {
              messageUtil.showToast(error)
            }
          }
        })
        .executeGet(API_GET_LEAD_NEED_LIST_URL)
  }

  private fun bindLeadNeedData() {
    // Two independent requests run, one for picked leads and one for blocked needs; each applies
    // its own flags when it arrives.
    getSelectedLeadNeed(true)
    getSelectedLeadNeed(false)
  }

  private fun getSelectedLeadNeed(isLead: Boolean) {
    val url: String
    // The same base URL gets a "/lead" or "/need" suffix, so true fetches the user's picks and
    // false the blocked entries.
    if (isLead) {
      url = API_GET_LEAD_NEED_URL + "/lead"
    } else {
      url = API_GET_LEAD_NEED_URL + "/need"
    }
    JSONApi(gPref).withContext(this, gPref).parser(LeadNeedListResponse::class.java)
        .handleNetworkError(true)
        .progress(false)
        .addHeader(HEADER_AUTHORIZATION, "Bearer " + gPref.getSharedPreferenceString(this, PREF_TOKEN, ""))
        .onSuccess(object : JSONApi.OnSuccess<LeadNeedListResponse> {
          override fun onSuccess(response: LeadNeedListResponse) {
            // An empty result leaves stored flags untouched; the adapter still reloads the stored rows.
            if (response.status_code == RESPONSE_SUCCESS) {
              updateUserLeadNeed(response.leadNeedResult.leadNeeds, isLead)
            }
          }
        })
        .onFailure(object : JSONApi.OnFailure {
          override fun onFail(error: String) {
            appLogger.log("error" + error)
            if (error.isNotEmpty()) {
              messageUtil.showToast(error)
            }
          }
        })
        .executeGet(url)
  }

  // Writes flags onto the returned rows and saves each with leadNeedDao.update, so the stored list
  // that search and tabs read carries the user's state. With lead true a row becomes selected and
  // unblocked; with false it becomes blocked and unselected. If a row comes back in both
  // responses, the flags from whichever response arrives last are kept.
  fun updateUserLeadNeed(data: List<LeadNeed>, lead: Boolean) {
    if (lead) {
      for (leadNeed in data) {
        leadNeed.isSelected = true
        leadNeed.isBlocked = false
        leadNeedDao.update(leadNeed)
      }
    } else {
      for (leadNeed in data) {
        leadNeed.isSelected = false
        leadNeed.isBlocked = true
        leadNeedDao.update(leadNeed)
      }
    }
    // Reloads the adapter and the count label after every batch, so each of the two responses
    // triggers its own refresh.
    adapter.setItem()
    txtSelectedLead.text = adapter.countSelectedItems().toString() + " Selected Knows About"
  }
}
