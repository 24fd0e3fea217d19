/*
 * Lets the user turn automatic calendar updating on or off and opens the system calendar editor.
 * On creation it loads the local user whose id is stored in preferences and sets the switch from
 * that user's flag. Pressing Done posts the switch state as 1 or 0 with a bearer token. Only a
 * success status code copies the flag into the local user record and shows a confirmation that
 * closes the screen. Any other status code shows the response's error, and request failures are
 * logged and shown as a toast when the message is not empty.
 */
package com.event.app.activity

import com.event.app.utility.API_UPDATE_CALENDAR_URL
import com.event.app.utility.HEADER_AUTHORIZATION
import com.event.app.utility.PREF_ID
import com.event.app.utility.PREF_TOKEN
import com.event.app.utility.RESPONSE_SUCCESS
import android.annotation.SuppressLint
import android.content.Intent
import android.os.Bundle
import android.support.v7.app.AlertDialog
import com.event.app.R
import com.event.app.database.dao.UserDao
import com.event.app.models.User
import com.event.app.net.JSONApi
import com.event.app.response.BaseResponse
import kotlinx.android.synthetic.main.activity_setting_calendar.*
import org.jetbrains.anko.sdk25.coroutines.onClick

class SettingCalendarActivity : BaseActivity() {

    /**
     * Switch state in the form sent to the server, 1 for on and 0 for off; written on each Done
     * press and read back in the success callback.
     */
    var calendarUpdate = 0

    var userDao:UserDao = UserDao()

    /**
     * Replaced in onCreate by the record loaded from the database, and kept so the success
     * callback can update and save that same object.
     */
    var user:User= User()


    @SuppressLint("MissingPermission")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_setting_calendar)
        setSupportActionBar(toolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.setDisplayShowHomeEnabled(true)

        txtTitle.setText(resources.getString(R.string.edit_calendar))

        // The stored user id falls back to 0 when no id has been saved in preferences.
        user = userDao.getUserById(gPref.getSharedPreferenceInt(this@SettingCalendarActivity, PREF_ID, 0))

        swCalendar.isChecked = user.isAutoUpdatedCalender

        // Opens the system calendar's event editor
        txtcalendar.onClick {

            val intents = Intent(Intent.ACTION_EDIT)

            // This MIME type marks a single calendar event item, so the edit intent is handled by
            // a calendar app's event editor.
            intents.type = "vnd.android.cursor.item/event"

            startActivity(intents)
        }

        btnDone.onClick {

            // Example: a checked switch stores 1, which the success callback turns back into true
            // with calendarUpdate == 1.
            calendarUpdate =if(swCalendar.isChecked) 1 else 0

            JSONApi(gPref)
                .withContext(this@SettingCalendarActivity,gPref)
                .addHeader(HEADER_AUTHORIZATION, "Bearer " + gPref.getSharedPreferenceString(this@SettingCalendarActivity, PREF_TOKEN, ""))
                .requestParams(paramsBuilder.getCalendarParams(calendarUpdate))
                .parser(BaseResponse::class.java)
                .handleNetworkError(true)
                .onSuccess(object : JSONApi.OnSuccess<BaseResponse> {
                    override fun onSuccess(response: BaseResponse) {
                        // The local record changes only after the server accepts the update, so
                        // the stored flag does not run ahead of the server.
                        if (response.status_code == RESPONSE_SUCCESS) {

                            user.isAutoUpdatedCalender = (calendarUpdate == 1)
                            userDao.update(user)

                            // The dialog can't be cancelled, so the user leaves only through OK,
                            // which also finishes the activity and returns to the previous screen.
                            AlertDialog.Builder(this@SettingCalendarActivity)
                                .setMessage(getString(R.string.setting_calender_update))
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
                .onFailure (object :JSONApi.OnFailure{
                    override fun onFail(error: String) {

                        appLogger.log("error" + error)
                        // An empty error message is still logged, but no toast is shown.
                        if (error.length != 0) {
                            messageUtil.showToast(error)
                        }

                    }
                })
                .executePost(API_UPDATE_CALENDAR_URL)


        }

    }
}
