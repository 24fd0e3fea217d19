/*
 * Shows the signed-in user's privacy and contact preferences as four switches and posts changed
 * values to the server. onCreate loads the user from the local UserDao by the id kept in shared
 * preferences, then bindData fills the read-only email and phone fields and sets each switch. The
 * Done button turns the switches into 0/1 flags and sends them with a bearer token. The local user
 * record is copied and saved only when the server answers with a success status code. The four
 * flag fields carry the values from the click handler into the success callback.
 */
package com.event.app.activity

import com.event.app.utility.API_UPDATE_PRIVACY_URL
import com.event.app.utility.HEADER_AUTHORIZATION
import com.event.app.utility.PREF_ID
import com.event.app.utility.PREF_TOKEN
import com.event.app.utility.RESPONSE_SUCCESS
import android.os.Bundle
import android.support.design.widget.TextInputLayout
import android.support.v7.app.AlertDialog
import android.widget.Button
import android.widget.EditText
import android.widget.Switch
import android.widget.TextView

import com.event.app.R
import com.event.app.database.dao.UserDao
import com.event.app.models.User
import com.event.app.net.JSONApi
import com.event.app.response.BaseResponse

import org.jetbrains.anko.sdk25.coroutines.onClick

class SettingPrivacyActivity : BaseActivity() {
    /**
     * Each flag holds 0 or 1. It is written on every Done click and read again in the success
     * callback to update the local user.
     */
    var privacy: Int = 0
    var acceptEmail: Int = 0
    var acceptCall: Int = 0
    var acceptSms: Int = 0
    var userDao: UserDao = UserDao()
    var user: User = User()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_setting_privacy)
        setSupportActionBar(findViewById(R.id.toolbar))
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.setDisplayShowHomeEnabled(true)

        // The id falls back to 0 when none is stored. bindData must run after this line so the
        // switches reflect the loaded user.
        user = userDao.getUserById(gPref.getSharedPreferenceInt(this, PREF_ID, 0))
        bindData()

        val btnDone = findViewById<Button>(R.id.btnDone)

        btnDone.onClick {
            // A checked switch gives 1, for example privacy = 1, which the success handler turns
            // back into isPrivate = true.
            privacy = if (findViewById<Switch>(R.id.swPrivacy).isChecked) 1 else 0
            acceptEmail = if (findViewById<Switch>(R.id.swAcceptEmail).isChecked) 1 else 0
            acceptCall = if (findViewById<Switch>(R.id.swAcceptCall).isChecked) 1 else 0
            acceptSms = if (findViewById<Switch>(R.id.swAcceptSms).isChecked) 1 else 0

            JSONApi(gPref)
                    .withContext(this@SettingPrivacyActivity, gPref)
                    .addHeader(HEADER_AUTHORIZATION, "Bearer ${gPref.getSharedPreferenceString(this@SettingPrivacyActivity, PREF_TOKEN, "")}")
                    .requestParams(paramsBuilder.getPrivacyParams(privacy, acceptEmail, acceptCall, acceptSms))
                    .parser(BaseResponse::class.java)
                    .handleNetworkError(true)
                    .onSuccess(object : JSONApi.OnSuccess<BaseResponse> {
                        override fun onSuccess(response: BaseResponse) {
                            // The local record changes only on RESPONSE_SUCCESS, so it matches
                            // what the server accepted.
                            if (response.status_code == RESPONSE_SUCCESS) {
                                user.isPrivate = privacy == 1
                                user.isAcceptEmail = acceptEmail == 1
                                user.isAcceptCall = acceptCall == 1
                                user.isAcceptSMS = acceptSms == 1
                                userDao.update(user)
                                // The dialog cannot be cancelled, so pressing OK is the only way
                                // to dismiss it and close the screen.
                                AlertDialog.Builder(this@SettingPrivacyActivity)
                                        .setMessage(getString(R.string.setting_privacy_update))
                                        .setCancelable(false)
                                        .setPositiveButton(R.string.ok) { dialog, _ ->
                                            dialog.dismiss()
                                            finish()
                                        }.show()
                            } else {
                                // For a non-success status, the server's error text is shown in a
                                // dialog and the local user is left unchanged.
                                messageUtil.showMessageDialog(response.error!!)
                            }
                        }
                    })
                    .onFailure(object : JSONApi.OnFailure {
                        override fun onFail(error: String) {
                            appLogger.log("error$error")
                            // An empty error string produces no toast, only the log line above.
                            if (error.isNotEmpty()) {
                                messageUtil.showToast(error)
                            }
                        }
                    })
                    .executePost(API_UPDATE_PRIVACY_URL)
        }
    }

    private fun bindData() {
        findViewById<TextView>(R.id.txtTitle).text = resources.getString(R.string.edit_privacy)
        findViewById<TextInputLayout>(R.id.tlEmail).hint = getString(R.string.email_add).toUpperCase()
        findViewById<TextInputLayout>(R.id.tlPhoneNo).hint = getString(R.string.phone_number).toUpperCase()
        // Email and phone are shown for reference only. They are disabled here and are not part of
        // the privacy request.
        findViewById<EditText>(R.id.edtMobile).isEnabled = false
        findViewById<EditText>(R.id.edtEmail).isEnabled = false

        findViewById<EditText>(R.id.edtMobile).setText(user.phoneNumber)
        findViewById<EditText>(R.id.edtEmail).setText(user.email)
        findViewById<Switch>(R.id.swPrivacy).isChecked = user.isPrivate
        findViewById<Switch>(R.id.swAcceptEmail).isChecked = user.isAcceptEmail
        findViewById<Switch>(R.id.swAcceptCall).isChecked = user.isAcceptCall
        findViewById<Switch>(R.id.swAcceptSms).isChecked = user.isAcceptSMS
    }
}
