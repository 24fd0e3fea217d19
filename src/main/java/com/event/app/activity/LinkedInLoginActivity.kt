/*
 * Signs the user in through the LinkedIn SDK and returns their basic profile to the calling
 * activity. onCreate clears any existing session, then starts authorization with basic-profile and
 * email scopes. On success, getUserProfile fetches the profile, copies name, id and email into a
 * User, and finishes with RESULT_OK and a "user" extra. Error paths go through showMessageExit,
 * which clears the session and finishes with RESULT_CANCELED once OK is tapped. onActivityResult
 * must pass results to the session manager so the SDK can finish authorizing.
 */
package com.event.app.activity

import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.support.v7.app.AlertDialog
import android.util.Log

import com.event.app.R
import com.event.app.models.User
import com.linkedin.platform.APIHelper
import com.linkedin.platform.LISessionManager
import com.linkedin.platform.errors.LIApiError
import com.linkedin.platform.errors.LIAuthError
import com.linkedin.platform.listeners.ApiListener
import com.linkedin.platform.listeners.ApiResponse
import com.linkedin.platform.listeners.AuthListener
import com.linkedin.platform.utils.Scope


import org.json.JSONObject

class LinkedInLoginActivity : BaseActivity() {

    private  var liSessionManager: LISessionManager? = null
    private  val host = "api.linkedin.com"
    /**
     * The field selector asks for ids, names, profile and picture URLs and email, but onApiSuccess
     * reads only firstName, lastName, id and emailAddress from the camelCase JSON.
     */
    private  val topCardUrl = "https://$host/v1/people/~:(id,first-name,last-name,public-profile-url,picture-url,email-address,picture-urls::(original))"

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_linkedin_login)

        liSessionManager = LISessionManager.getInstance(this)
        // Clearing an existing session makes every visit to this screen authorize afresh.
        if (liSessionManager!!.session != null) {
            liSessionManager!!.clearSession()
        }

        liSessionManager!!.init(this, buildScope(), object : AuthListener {

            override fun onAuthSuccess() {
                getUserProfile()
            }

            override fun onAuthError(error: LIAuthError?) {
                // An errorCode of unknown_error asks to try again; other codes show the error. A
                // missing errorCode lands in the catch block.
                val jError = JSONObject(error.toString())
                try {
                    if (jError.getString("errorCode").contentEquals("unknown_error"))
                        showMessageExit("Please try again, your last login session was invalidated in this app.")
                    else showMessageExit(error.toString())
                } catch (e: Exception) {
                    e.printStackTrace()
                    showMessageExit(error.toString())
                }
            }



        },true)
    }


    private fun buildScope(): Scope {
        return Scope.build(Scope.R_BASICPROFILE, Scope.R_EMAILADDRESS)
    }

    private fun getUserProfile() {

        APIHelper.getInstance(this)
                .getRequest(this, topCardUrl, object : ApiListener {
                    override fun onApiSuccess(apiResponse: ApiResponse?) {
                        var user = User()
                        Log.e("data",""+apiResponse!!.responseDataAsString)
                        val jsonObject = apiResponse.responseDataAsJson
                        user.fname = jsonObject.getString("firstName")
                        user.lname = jsonObject.getString("lastName")
                        user.linkedId = jsonObject.getString("id")
                        // JSONObject.getString throws JSONException if any of these keys is
                        // missing from the response.
                        user.email = jsonObject.getString("emailAddress")

                        val intent = Intent()
                        // putExtra accepts User only if it is Parcelable or Serializable.
                        intent.putExtra("user",user)
                        setResult(RESULT_OK,intent)
                        finish()
                    }

                    override fun onApiError(liApiError: LIApiError?) {
                        // Shows the server's own error message when there is one; otherwise it
                        // falls back to a generic text.
                        if (liApiError!!.getApiErrorResponse() != null && liApiError.getApiErrorResponse().message != null) {
                            showMessageExit(liApiError.getApiErrorResponse().message)
                        } else {
                            liApiError.printStackTrace()
                            showMessageExit("Something went wrong!")
                        }
                    }

                })
    }


    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Passes the SDK login screen's result on so the AuthListener callbacks above can fire.
        liSessionManager!!.onActivityResult(this, requestCode, resultCode, data)

    }

    /**
     * The activity closes only from the OK handler, not when the dialog appears, so the user sees
     * the message before leaving.
     */
    fun showMessageExit(message: String) {
        AlertDialog.Builder(this).setMessage(message).setPositiveButton("OK", DialogInterface.OnClickListener { dialog, which ->
            liSessionManager!!.clearSession()
            setResult(RESULT_CANCELED)
            finish()
        }).create().show()
    }


}
