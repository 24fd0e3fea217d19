/*
 * Runs the home screen: a sliding left drawer whose entries swap section fragments into the
 * container, a profile header filled from the locally stored user, and badge counts for
 * connections and meetups. Each resume registers a broadcast receiver and fetches user details and
 * notification counts, and each pause unregisters that receiver. Every network call goes through
 * JSONApi with a bearer token read from shared preferences. Success callbacks write into the local
 * user store, the drawer badges or the stored device token. Logout tells the server to drop the
 * device token, then wipes local data and restarts from the splash screen in a new task.
 */
package com.event.app.activity

import com.event.app.utility.API_GET_NOTIFICATION_COUNT_URL
import com.event.app.utility.API_GET_USER_DETAILS_URL
import com.event.app.utility.API_LOGOUT_URL
import com.event.app.utility.API_REGISTER_DEVICE_TOKEN_URL
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v7.widget.LinearLayoutManager
import android.view.View
import android.view.inputmethod.InputMethodManager

import com.event.app.R
import com.event.app.adapter.DrawerAdapter
import com.event.app.database.dao.UserDao
import com.event.app.database.dao.UserLeadNeedDao
import com.event.app.fragment.AgendaFragment
import com.event.app.fragment.ConnectionFragment
import com.event.app.fragment.InformationFragment
import com.event.app.fragment.MeetupsFragment
import com.event.app.fragment.NetworkingFragment
import com.event.app.fragment.NowFragment
import com.event.app.fragment.SettingFragment
import com.event.app.fragment.SpeakersFragment
import com.event.app.fragment.SponsorFragment
import com.event.app.listeners.ItemClickListener
import com.event.app.models.DrawerItems
import com.event.app.models.User
import com.event.app.net.JSONApi
import com.event.app.response.BaseResponse
import com.event.app.response.GetUserDetailsResponse
import com.event.app.response.NowResponse
import com.event.app.utility.Utility
import com.event.app.utility.HEADER_AUTHORIZATION
import com.event.app.utility.PREF_DEVICE_TOKEN
import com.event.app.utility.PREF_ID
import com.event.app.utility.PREF_TOKEN
import com.event.app.utility.RESPONSE_SUCCESS
import com.google.firebase.iid.FirebaseInstanceId
import com.yarolegovich.slidingrootnav.SlidingRootNav
import com.yarolegovich.slidingrootnav.SlidingRootNavBuilder

import java.sql.SQLException

import kotlinx.android.synthetic.main.activity_home.*
import kotlinx.android.synthetic.main.menu_left_drawer.*

import org.jetbrains.anko.intentFor
import org.jetbrains.anko.sdk25.coroutines.onClick

class HomeActivity @Throws(SQLException::class) constructor() : BaseActivity() {
    private lateinit var adapter: DrawerAdapter
    private lateinit var slidingRootNav: SlidingRootNav
    /**
     * Badge values read by setDrawerItems; both stay 0 until getNotificationViews gets a
     * successful response.
     */
    var meetupCount: Int = 0
    var connectionCount: Int = 0
    var userDao: UserDao = UserDao()
    lateinit var user: User
    private var layoutManager: LinearLayoutManager? = null
    var userLeadNeedDao : UserLeadNeedDao = UserLeadNeedDao()

    /**
     * Only broadcasts with this action reach the receiver below, and only while the activity is
     * between onResume and onPause.
     */
    var intentFilter = IntentFilter("Event_UpdateScreen")

    /**
     * A matching broadcast refetches the badge counts and redraws the header from the local
     * database. It does not call getUserDetails, so only profile data already stored locally is
     * shown.
     */
    var receiver: BroadcastReceiver = object: BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            getNotificationViews()
            bindData()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_home)
        setSupportActionBar(toolbar)
        toolbar.setNavigationIcon(R.drawable.ic_menu)
        // withSavedState keeps the menu's open or closed state across recreation.
        // withContentClickableWhenMenuOpened(false) stops taps from reaching the content while the
        // menu is open.
        slidingRootNav = SlidingRootNavBuilder(this)
                .withMenuOpened(false)
                .withContentClickableWhenMenuOpened(false)
                .withSavedState(savedInstanceState)
                .withMenuLayout(R.layout.menu_left_drawer)
                .inject()

        // Looks up the user by the stored PREF_ID, falling back to 0 when none is stored. bindData
        // then repeats the same lookup.
        user = userDao.getUserById(gPref.getSharedPreferenceInt(this, PREF_ID, 0))
        bindData()
        layoutManager = LinearLayoutManager(this)
        rvDrawerList.layoutManager = layoutManager
        adapter = DrawerAdapter(this)
        adapter.setItem(setDrawerItems())
        rvDrawerList.adapter = adapter
        rvDrawerList.setItemViewCacheSize(20)
        rvDrawerList.setHasFixedSize(true)
        // Entries are matched by their visible title against string resources, so each title in
        // DASHBOARD_MENU_TITLE must equal one of these strings exactly. A title that matches none
        // of them only closes the menu. Each tap builds a new fragment instance rather than
        // reusing one.
        adapter.setOnItemClickListener(object : ItemClickListener {
            override fun onClick(objects: Any, action: Int) {
                val items = objects as DrawerItems
                slidingRootNav.closeMenu(true)
                if (items.title == getString(R.string.menu_now)) {
                    bindFragments(getString(R.string.menu_now), NowFragment())
                } else if (items.title == getString(R.string.menu_networking)) {
                    bindFragments(getString(R.string.menu_networking), NetworkingFragment())
                } else if (items.title == getString(R.string.connection)) {
                    bindFragments(getString(R.string.connection), ConnectionFragment())
                } else if (items.title == getString(R.string.menu_agenda)) {
                    bindFragments(getString(R.string.menu_agenda), AgendaFragment())
                } else if (items.title == getString(R.string.menu_meetups)) {
                    bindFragments(getString(R.string.menu_meetups), MeetupsFragment())
                } else if (items.title == getString(R.string.menu_speaker)) {
                    bindFragments(getString(R.string.menu_speaker), SpeakersFragment())
                } else if (items.title == getString(R.string.menu_sponsors)) {
                    bindFragments(getString(R.string.menu_sponsors), SponsorFragment())
                } else if (items.title == getString(R.string.menu_information)) {
                    bindFragments(getString(R.string.menu_information), InformationFragment())
                } else if (items.title == getString(R.string.menu_settings)) {
                    bindFragments(getString(R.string.menu_settings), SettingFragment())
                } else if (items.title == getString(R.string.menu_logout)) {
                    onLogout()
                }
            }
        })
        // The menu's own toolbar only closes the drawer. The main toolbar opens it and also hides
        // the soft keyboard, so the keyboard does not stay up over the menu.
        toolbarMenu.setNavigationOnClickListener { slidingRootNav.closeMenu() }
        toolbar.setNavigationOnClickListener {
            slidingRootNav.openMenu()
            val imm = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            // hideSoftInputFromWindow needs the focused view's window token. When nothing has
            // focus there is no token, and the keyboard is left alone.
            if (currentFocus != null && currentFocus.windowToken != null)
                imm.hideSoftInputFromWindow(currentFocus.windowToken, 0)
        }

        layProfile.onClick { startActivity(intentFor<SettingProfileActivity>()) }
        btnDone.visibility = View.GONE
        // This first call puts one entry on the back stack, which is the count onBackPressed
        // checks before finishing.
        bindFragments(getString(R.string.menu_now), NowFragment())
        registerDeviceToken()
    }

    /**
     * Each call replaces the container's fragment and pushes one back-stack entry, so Back steps
     * through the previously opened sections in reverse order.
     */
    fun bindFragments(title: String, fragment: Fragment) {
        supportFragmentManager.beginTransaction().replace(R.id.container, fragment)
                .addToBackStack(null).commit()
    }

    /**
     * Builds one drawer entry per title. The icon is taken from DASHBOARD_MENU_ICON at the same
     * index, so the icon array must have at least as many entries as the title array. Badges come
     * from the current counts. For example, with connectionCount = 3, the connection entry shows 3
     * and every other entry except meetups shows 0.
     */
    private fun setDrawerItems(): ArrayList<DrawerItems> {
        val menu = ArrayList<DrawerItems>()
        val menuTitles = resources.getStringArray(R.array.DASHBOARD_MENU_TITLE)
        for (i in menuTitles.indices) {
            val items = DrawerItems()
            // The typed array is obtained and recycled inside each pass, so it is never used after
            // recycle().
            val menuIcons = resources.obtainTypedArray(R.array.DASHBOARD_MENU_ICON)
            items.title = menuTitles[i]
            items.icon = menuIcons.getDrawable(i)
            menuIcons.recycle()
            // Only the connection and meetup entries show a count badge
            if (items.title == resources.getString(R.string.connection)) {
                items.badge = connectionCount
            } else if (items.title == resources.getString(R.string.menu_meetups)) {
                items.badge = meetupCount
            } else {
                items.badge = 0
            }
            menu.add(items)
        }
        return menu
    }

    /**
     * An open menu is closed first. Otherwise, with a single back-stack entry, the activity
     * finishes instead of popping that entry, which would leave the container empty. Example: Now
     * at 1 entry, then Agenda at 2; the first Back pops to Now and the second Back closes the
     * screen.
     */
    override fun onBackPressed() {
        if (slidingRootNav.isMenuOpened) {
            slidingRootNav.closeMenu()
        } else if (supportFragmentManager.backStackEntryCount == 1) {
            finish()
        } else {
            super.onBackPressed()
        }
    }

    fun setToolbarTitle(title: String) {
        txtTitle.text = title
    }

    /**
     * Fetches the connection and meetup counts without a progress indicator.
     */
    private fun getNotificationViews() {
        JSONApi(gPref).withContext(this, gPref)
                .handleNetworkError(true)
                .parser(NowResponse::class.java)
                .progress(false)
                .addHeader(HEADER_AUTHORIZATION,
                        "Bearer " + gPref.getSharedPreferenceString(
                                this,
                                PREF_TOKEN, ""))
                .onSuccess(object : JSONApi.OnSuccess<NowResponse> {
                    override fun onSuccess(response: NowResponse) {
                        if (response.status_code == RESPONSE_SUCCESS) {
                            // Both counts are stored before the drawer list is rebuilt, so the new
                            // badges appear in one redraw.
                            connectionCount = response.nowResult.connectionCount.connectionCount
                            meetupCount = response.nowResult.connectionCount.meetupCount
                            adapter.setItem(setDrawerItems())
                        }
                    }
                })
                .onFailure(object : JSONApi.OnFailure {
                    override fun onFail(error: String) {
                        appLogger.log("error" + error)
                        // An empty error message produces no toast here. The registration and
                        // logout calls show a generic dialog in that case instead.
                        if (error.isNotEmpty()) {
                            messageUtil.showToast(error)
                        }
                    }
                })
                .executeGet(API_GET_NOTIFICATION_COUNT_URL)
    }

    /**
     * The stored device token acts as a flag: registration only happens while none is saved. If
     * Firebase has no token yet, dToken stays empty.
     */
    private fun registerDeviceToken() {
        var dToken = gPref.getSharedPreferenceString(this, PREF_DEVICE_TOKEN, "")!!
        // Register only when no device token has been stored yet
        if (dToken.isEmpty()) {
            if (FirebaseInstanceId.getInstance().token != null) {
                dToken = FirebaseInstanceId.getInstance().token as String
            }
            JSONApi(gPref).withContext(this, gPref)
                    .requestParams(paramsBuilder.getRegisterToken(dToken))
                    .parser(BaseResponse::class.java)
                    .progress(false)
                    .handleNetworkError(true)
                    .addHeader(HEADER_AUTHORIZATION,
                            "Bearer " + gPref.getSharedPreferenceString(
                                    this,
                                    PREF_TOKEN, ""))
                    .onSuccess(object : JSONApi.OnSuccess<BaseResponse> {
                        override fun onSuccess(response: BaseResponse) {
                            if (response.status_code == RESPONSE_SUCCESS) {
                                // The token is saved only after the server accepts it. Until then,
                                // every later onCreate retries the registration.
                                gPref.setSharedPreferenceString(this@HomeActivity, PREF_DEVICE_TOKEN, dToken)
                            }
                        }
                    })
                    .onFailure(object : JSONApi.OnFailure {
                        override fun onFail(error: String) {
                            appLogger.log("error" + error)
                            if (error.isNotEmpty()) {
                                messageUtil.showToast(error)
                            } else {
                                messageUtil.showMessageDialog(R.string.something_wrong)
                            }
                        }
                    })
                    .executePost(API_REGISTER_DEVICE_TOKEN_URL)
        }
    }

    /**
     * Sends the saved device token to the logout endpoint. Unlike the other calls, this one does
     * not turn off the progress indicator.
     */
    private fun onLogout() {
        var dToken = gPref.getSharedPreferenceString(this, PREF_DEVICE_TOKEN, "")
        JSONApi(gPref).withContext(this, gPref)
                .requestParams(paramsBuilder.getUnregisterToken(dToken!!))
                .parser(BaseResponse::class.java)
                .handleNetworkError(true)
                .addHeader(HEADER_AUTHORIZATION,
                        "Bearer " + gPref.getSharedPreferenceString(
                                this,
                                PREF_TOKEN, ""))
                .onSuccess(object : JSONApi.OnSuccess<BaseResponse> {
                    override fun onSuccess(response: BaseResponse) {
                        // Local lead-need rows and preferences are cleared before the splash
                        // screen starts, so it finds no stored session. CLEAR_TASK together with
                        // NEW_TASK removes every activity of the logged-in session from the back
                        // stack.
                        userLeadNeedDao.removeAll()
                        Utility.clearPref(this@HomeActivity, gPref)
                        val splashIntent = intentFor<SplashActivity>()
                        splashIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK)
                        splashIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                        startActivity(splashIntent)
                        finish()
                    }
                })
                .onFailure(object : JSONApi.OnFailure {
                    override fun onFail(error: String) {
                        appLogger.log("error" + error)
                        if (error.isNotEmpty()) {
                            messageUtil.showToast(error)
                        } else {
                            messageUtil.showMessageDialog(R.string.something_wrong)
                        }
                    }
                })
                .executePost(API_LOGOUT_URL)
    }

    /**
     * Reads the token with the application context, then pulls the server copy of the current
     * user.
     */
    private fun getUserDetails() {
        JSONApi(gPref).withContext(this, gPref)
                .parser(GetUserDetailsResponse::class.java)
                .handleNetworkError(true)
                .progress(false)
                .addHeader(HEADER_AUTHORIZATION,
                        "Bearer " + gPref.getSharedPreferenceString(
                                applicationContext,
                                PREF_TOKEN, ""))
                .onSuccess(object : JSONApi.OnSuccess<GetUserDetailsResponse> {
                    override fun onSuccess(response: GetUserDetailsResponse) {
                        if (response.status_code == RESPONSE_SUCCESS) {

                            // PREF_ID is read again at response time to find the locally stored
                            // row whose token is kept.
                            val token = userDao.getUserById(gPref.getSharedPreferenceInt(
                                    this@HomeActivity,
                                    PREF_ID, 0)).token
                            // The locally stored token is copied onto the returned user, which is
                            // stored for bindData to read.
                            response.userResult.user.token = token
                            userDao.update(response.userResult.user)
                            bindData()
                        } else {
                            // When the status code is not a success, the server's error text is
                            // shown in a dialog.
                            messageUtil.showMessageDialog(response.error!!)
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
                .executeGet(API_GET_USER_DETAILS_URL)
    }

    /**
     * Rereads the user on each call, so the header reflects whatever getUserDetails last stored.
     * The type is shown with its first letter upper-cased, for example "speaker" becomes
     * "Speaker".
     */
    private fun bindData() {
        user = userDao.getUserById(gPref.getSharedPreferenceInt(this, PREF_ID, 0))
        txtName.text = user.fname  + " " + user.lname
        txtAttendance.text = user.type.substring(0, 1).toUpperCase() + user.type.substring(1)
        val pic = Utility.getPicasso(this)
        // With an empty image URL nothing is loaded, and imgUser keeps what it already shows.
        // Otherwise the image is loaded through Picasso at 200×200.
        if (user.userImage.isNotEmpty()) {
            pic.load(user.userImage)
                    .resize(200, 200)
                    .into(imgUser)
        }
    }

    override fun onPause() {
        super.onPause()
        // Pairs with registerReceiver in onResume, so the receiver is registered only while the
        // screen is in the foreground.
        unregisterReceiver(receiver)
    }

    override fun onResume() {
        super.onResume()
        registerReceiver(receiver, intentFilter)
        // Runs on every resume, so returning from SettingProfileActivity or another screen
        // refreshes both the profile and the badges.
        getUserDetails()
        getNotificationViews()
    }
}
