/*
 * Lets the user choose whether to be notified about connection requests and about upcoming events.
 * On creation it loads the local user whose id is stored in preferences and sets both switches
 * from that user's flags. Pressing Done encodes each switch as 1 or 0 and posts both values with a
 * bearer token. Only a success status code writes both flags to the local user and shows a
 * confirmation that closes the screen. Any other status code shows the response's error, and
 * failures are logged and shown as a toast when the message is not empty.
 */
package com.event.app.activity

import com.event.app.utility.API_UPDATE_NOTIFICATION_URL
import com.event.app.utility.HEADER_AUTHORIZATION
import com.event.app.utility.PREF_ID
import com.event.app.utility.PREF_TOKEN
import com.event.app.utility.RESPONSE_SUCCESS
import android.os.Bundle
import android.support.v7.app.AlertDialog
import com.event.app.R
import com.event.app.database.dao.UserDao
import com.event.app.models.User
import com.event.app.net.JSONApi
import com.event.app.response.BaseResponse
import kotlinx.android.synthetic.main.activity_setting_notifications.*
import org.jetbrains.anko.sdk25.coroutines.onClick

class SettingNotificationsActivity : BaseActivity() {

    /**
     * Connection-request switch as sent to the server, 1 for on and 0 for off; set on each Done
     * press.
     */
    var connectionRequest: Int = 0
    /**
     * Upcoming-event switch in the same 1 or 0 form, read back by the success callback together
     * with connectionRequest.
     */
    var upcomingEvent: Int = 0

    var userDao: UserDao = UserDao()

    /**
     * Holds the record loaded in onCreate, so the success callback saves changes to the same user
     * that filled the switches.
     */
    var user: User = User()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_setting_notifications)
        setSupportActionBar(toolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.setDisplayShowHomeEnabled(true)

        // Uses id 0 when preferences hold no stored user id.
        user = userDao.getUserById(gPref.getSharedPreferenceInt(this@SettingNotificationsActivity, PREF_ID, 0))

        txtTitle.setText(resources.getString(R.string.edit_notification))

        swConnection_request.isChecked = user.isNotifyConnectionRequest
        swUpcoming_events.isChecked = user.isNotifyUpcomingEvent

        btnDone.onClick {

            // Both switches are read at press time. For example, on and off give connectionRequest
            // 1 and upcomingEvent 0.
            connectionRequest = if (swConnection_request.isChecked) 1 else 0
            upcomingEvent = if (swUpcoming_events.isChecked) 1 else 0


            JSONApi(gPref)
                .withContext(this@SettingNotificationsActivity, gPref)
                .addHeader(HEADER_AUTHORIZATION, "Bearer " + gPref.getSharedPreferenceString(this@SettingNotificationsActivity, PREF_TOKEN, ""))
                .requestParams(paramsBuilder.getNotificationParams(connectionRequest, upcomingEvent))
                .parser(BaseResponse::class.java)
                .handleNetworkError(true)
                .onSuccess(object : JSONApi.OnSuccess<BaseResponse> {
                    override fun onSuccess(response: BaseResponse) {
                        // Both local flags change only after the server accepts the request, so
                        // the stored user stays in step with what the server saved.
                        if (response.status_code == RESPONSE_SUCCESS) {

                            // Each flag is rebuilt from its encoded value, so 1 becomes true and 0
                            // becomes false.
                            user.isNotifyConnectionRequest = (connectionRequest == 1)
                            user.isNotifyUpcomingEvent = (upcomingEvent == 1)
                            userDao.update(user)

                            // The dialog can't be cancelled, so OK is the only way out, and it
                            // also finishes the activity.
                            AlertDialog.Builder(this@SettingNotificationsActivity)
                                .setMessage(getString(R.string.setting_notification_update))
                                .setCancelable(false)
                                .setPositiveButton(R.string.ok) { dialog, which ->
                                    run {
                                        dialog.dismiss()
                                        finish()
                                    }
                                }
                                .show()

                        } else {
                            messageUtil.showMessageDialog(response.error!!)
                        }
                    }
                })
                .onFailure(object : JSONApi.OnFailure {
                    override fun onFail(error: String) {

                        appLogger.log("error" + error)
                        // An empty failure message is logged but produces no toast.
                        if (error.length != 0) {
                            messageUtil.showToast(error)
                        }

                    }
                })
                .executePost(API_UPDATE_NOTIFICATION_URL)

        }
    }


}
