/*
 * Shows one user's connection request (photo, name and type) and sends the user's accept or
 * decline answer to the server. The user comes in through the "user" intent extra in onCreate, and
 * both buttons call responseToRequest with a different status string. The screen then closes, or
 * goes on to NetworkActivity, depending on the status the server sends back.
 */
package com.event.app.activity

import com.event.app.utility.API_ACCEPT_REQUEST_URL
import android.content.Intent
import android.os.Bundle

import com.event.app.R
import com.event.app.models.User
import com.event.app.net.JSONApi
import com.event.app.response.ConnectionRequestResponse
import com.event.app.utility.Utility
import com.event.app.utility.HEADER_AUTHORIZATION
import com.event.app.utility.PREF_TOKEN
import com.event.app.utility.RESPONSE_ACCEPT
import com.event.app.utility.RESPONSE_DECLINE
import com.event.app.utility.RESPONSE_SUCCESS

import kotlinx.android.synthetic.main.activity_made_connection.*

import org.jetbrains.anko.sdk25.coroutines.onClick

class MadeConnectionActivity : BaseActivity() {
    /**
     * Holds only an empty placeholder until onCreate replaces it with the intent extra;
     * responseToRequest reads its id.
     */
    var user = User()
    /**
     * Request code used when NetworkActivity is opened after an accepted request.
     */
    var RESPONSE_RESULT = 202

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_made_connection)
        setSupportActionBar(toolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.setDisplayShowHomeEnabled(true)
        // The cast throws if the "user" extra is missing or is not a User, so callers must always
        // supply it.
        user = intent.getSerializableExtra("user") as User
        // The shared loader keeps no decoded image in memory, so every load goes back to the
        // source.
        val picassoImageLoader = Utility.getPicasso(this)
        // An empty image URL shows the bundled avatar instead of making a network load.
        if (user.userImage.isNotEmpty()) {
            picassoImageLoader.load(user.userImage).into(imgUser)
        } else {
            imgUser.setImageDrawable(resources.getDrawable(R.drawable.avtar))
        }
        // Joined with one space, so an empty first or last name leaves a stray leading or trailing
        // space.
        txtName.text = user.fname +" "+user.lname
        txtType.text=user.type
        btnAccept.onClick {
            responseToRequest(RESPONSE_ACCEPT)
        }
        btnDecline.onClick {
            responseToRequest(RESPONSE_DECLINE)
        }
    }

    /**
     * Posts the user's id and the chosen status, sending the stored token as a Bearer header. The
     * next screen is chosen by the result the server returns.
     */
    private fun responseToRequest(responseStatus: String) {
        JSONApi(gPref)
                .withContext(this, gPref)
                .addHeader(HEADER_AUTHORIZATION, "Bearer " + gPref.getSharedPreferenceString(this, PREF_TOKEN, ""))
                .requestParams(paramsBuilder.getAcceptConnectionRequestParams(user.id , responseStatus))
                .parser(ConnectionRequestResponse::class.java)
                .onSuccess(object : JSONApi.OnSuccess<ConnectionRequestResponse> {
                    override fun onSuccess(response: ConnectionRequestResponse) {
                        if (response.status_code == RESPONSE_SUCCESS) {
                            // The server-reported status decides the outcome, not which button was
                            // pressed, and it is compared case-insensitively: a declined result
                            // just closes the screen.
                            if(response.result.status.equals(RESPONSE_DECLINE,true)) {
                                finish()
                            }else {
                                // Any other successful status passes the user returned by the
                                // server, not the local one, to NetworkActivity and closes this
                                // screen.
                                startActivityForResult(Intent(this@MadeConnectionActivity, NetworkActivity::class.java).putExtra("user", response.result.user), RESPONSE_RESULT)
                                finish()
                            }
                        } else {
                            // The non-null assertion throws if the server reports failure without
                            // an error message.
                            messageUtil.showMessageDialog(response.error!!)

                        }
                    }
                })
                .onFailure(object : JSONApi.OnFailure {
                    override fun onFail(error: String) {
                        appLogger.log("error$error")
                        // An empty error is only logged, with no toast.
                        if (error.isNotEmpty()) {
                            messageUtil.showToast(error)
                        }
                    }
                })
                .executePost(API_ACCEPT_REQUEST_URL)
    }

}
