/*
 * Shows a settings screen whose rows each open a settings or onboarding activity for a result, and
 * keeps the stored user in step with the server. Creating the view wires the row listeners and
 * calls getUserDetails, an authorized GET whose successful result overwrites the stored user,
 * keeping its token, and then sends an "Event_UpdateScreen" broadcast. Any launched activity that
 * finishes with result code 1001 runs the same fetch again.
 */
package com.event.app.fragment

import com.event.app.utility.API_GET_USER_DETAILS_URL
import com.event.app.utility.HEADER_AUTHORIZATION
import com.event.app.utility.PREF_ID
import com.event.app.utility.PREF_TOKEN
import com.event.app.utility.RESPONSE_SUCCESS
import com.event.app.utility.REQUEST_OF_SETTING
import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import com.event.app.R
import com.event.app.activity.HomeActivity
import com.event.app.activity.OnBoardingLeadsActivity
import com.event.app.activity.OnBoardingNeedsActivity
import com.event.app.activity.SettingCalendarActivity
import com.event.app.activity.SettingFlightsActivity
import com.event.app.activity.SettingNotificationsActivity
import com.event.app.activity.SettingPrivacyActivity
import com.event.app.activity.SettingProfileActivity
import com.event.app.database.dao.UserDao
import com.event.app.net.JSONApi
import com.event.app.response.GetUserDetailsResponse

class SettingFragment : BaseFragment() {
    /**
     * Used in getUserDetails to read the user whose id is saved under PREF_ID and then write the
     * fetched user over it.
     */
    private var userDao = UserDao()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_setting, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Every row uses the same REQUEST_OF_SETTING code, so onActivityResult cannot tell which
        // screen returned and decides on the result code alone.
        requireView().findViewById<TextView>(R.id.txtProfile)
                .setOnClickListener(object : View.OnClickListener {
                    override fun onClick(v: View?) {
                        startActivityForResult(Intent(activity, SettingProfileActivity::class.java),
                                REQUEST_OF_SETTING)
                    }

                })
        requireView().findViewById<TextView>(R.id.txtPrivacy)
                .setOnClickListener(object : View.OnClickListener {
                    override fun onClick(v: View?) {
                        startActivityForResult(Intent(activity, SettingPrivacyActivity::class.java),
                                REQUEST_OF_SETTING)
                    }

                })
        requireView().findViewById<TextView>(R.id.txtNotification)
                .setOnClickListener(object : View.OnClickListener {
                    override fun onClick(v: View?) {
                        startActivityForResult(Intent(activity, SettingNotificationsActivity::class.java),
                                REQUEST_OF_SETTING)
                    }

                })
        requireView().findViewById<TextView>(R.id.txtCalendar)
                .setOnClickListener(object : View.OnClickListener {
                    override fun onClick(v: View?) {
                        startActivityForResult(Intent(activity, SettingCalendarActivity::class.java),
                                REQUEST_OF_SETTING)
                    }

                })
        requireView().findViewById<TextView>(R.id.txtMyFlights)
                .setOnClickListener(object : View.OnClickListener {
                    override fun onClick(v: View?) {
                        startActivityForResult(Intent(activity, SettingFlightsActivity::class.java),
                                REQUEST_OF_SETTING)
                    }

                })
        requireView().findViewById<TextView>(R.id.txtNeeds)
                .setOnClickListener(object : View.OnClickListener {
                    override fun onClick(v: View?) {
                        // Only the two onboarding screens get the "isFromSetting" extra set to
                        // true; the other rows pass no extras.
                        startActivityForResult(Intent(activity, OnBoardingNeedsActivity::class.java)
                                .putExtra("isFromSetting", true), REQUEST_OF_SETTING)
                    }

                })

        requireView().findViewById<TextView>(R.id.txtLeads)
                .setOnClickListener(object : View.OnClickListener {
                    override fun onClick(v: View?) {
                        startActivityForResult(Intent(activity, OnBoardingLeadsActivity::class.java)
                                .putExtra("isFromSetting", true), REQUEST_OF_SETTING)
                    }
                })
        getUserDetails()

    }

    override fun onResume() {
        super.onResume()

        // The toolbar title is set only when the host is a HomeActivity.
        if (activity is HomeActivity) {
            (activity as HomeActivity).setToolbarTitle(getString(R.string.menu_settings))

        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // The request code is ignored: result code 1001 from any launched activity reloads the
        // details, and every other result, including cancellation, does nothing.
        if (resultCode == 1001)
            getUserDetails()
    }

    private fun getUserDetails() {
        // Throws if the fragment is detached; the captured activity is reused in the success
        // callback for the preference read and the broadcast.
        val activity = activity!!
        // The Authorization header is "Bearer " plus the token under PREF_TOKEN, or just "Bearer "
        // when none is saved.
        JSONApi(gPref)
                .withContext(activity, gPref)
                .parser(GetUserDetailsResponse::class.java)
                .handleNetworkError(true)
                .progress(true)
                .addHeader(HEADER_AUTHORIZATION, "Bearer " + gPref.getSharedPreferenceString(context!!, PREF_TOKEN, ""))
                .onSuccess(object : JSONApi.OnSuccess<GetUserDetailsResponse> {
                    override fun onSuccess(result: GetUserDetailsResponse) {
                        // Any status other than RESPONSE_SUCCESS shows the response's error text,
                        // which must be non-null or the !! throws.
                        if (result.status_code == RESPONSE_SUCCESS) {
                            var user = userDao.getUserById(gPref.getSharedPreferenceInt(activity, PREF_ID, 0))
                            // Copying the stored token onto the fetched user makes the update
                            // below keep it instead of writing whatever token the parsed response
                            // holds.
                            result.userResult.user.token = user.token
                            // The update result is only logged, not checked.
                            Log.e("Update User", userDao.update(result.userResult.user).toString())

                            // The broadcast is sent only after the update call has returned.
                            activity.sendBroadcast(Intent("Event_UpdateScreen"))
                        } else {
                            messageUtil.showMessageDialog(result.error!!)
                        }
                    }
                })
                .onFailure(object : JSONApi.OnFailure {
                    override fun onFail(message: String) {
                        appLogger.log("error" + message)
                        // Failures are always logged, but an empty message shows no toast.
                        if (message.length != 0)
                            messageUtil.showToast(message)
                    }

                })
                .executeGet(API_GET_USER_DETAILS_URL)
    }
}
