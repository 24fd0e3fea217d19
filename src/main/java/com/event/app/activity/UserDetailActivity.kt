/*
 * Shows a profile for a User passed in the launching Intent under "user", and lets the viewer send
 * a connection request, open a meetup screen, or reach the person by SMS, call or email. A
 * speaker's profile is bound straight from the passed object. Any other profile is first fetched
 * again by appUserId, and the server copy replaces the passed object before binding. bindData is
 * the one place that fills the views and sets button state, so it runs at the end of either path.
 * Calling asks for the CALL_PHONE permission at runtime, and the permission result callback places
 * the call once it is granted.
 */
package com.event.app.activity

import com.event.app.utility.API_GET_ATTENDEE_URL
import com.event.app.utility.API_SEND_REQUEST_URL
import android.Manifest
import android.annotation.SuppressLint
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Bundle
import android.support.v4.app.ActivityCompat
import android.support.v4.content.ContextCompat
import android.view.View
import android.widget.CheckBox
import android.widget.TextView
import android.widget.Toast
import com.event.app.R
import com.event.app.models.User
import com.event.app.net.JSONApi
import com.event.app.response.LoginResponse
import com.event.app.utility.Utility
import com.event.app.utility.HEADER_AUTHORIZATION
import com.event.app.utility.PREF_ID
import com.event.app.utility.PREF_TOKEN
import com.event.app.utility.RESPONSE_SUCCESS
import com.event.app.utility.STATUS_ACCEPTED
import com.event.app.utility.STATUS_PENDING
import kotlinx.android.synthetic.main.activity_user_detail.*
import org.jetbrains.anko.sdk25.coroutines.onClick

class UserDetailActivity : BaseActivity() {
    /**
     * Matched in onRequestPermissionsResult so the CALL_PHONE result is told apart from other
     * permission results.
     */
    val CALL_REQUEST_CODE = 1001
    /**
     * Starts as an empty User and is replaced in onCreate, and again by the server copy in
     * getAttendeeDetail; the click handlers read this field when tapped, so they use whichever
     * copy is current.
     */
    var user = User()
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_user_detail)
        setSupportActionBar(toolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.setDisplayShowHomeEnabled(true)
        user = intent.getSerializableExtra("user") as User
        txtTitle.text=""
        btnConnect.onClick {
            sendRequest()
        }
        btnMessage.onClick {
            // MeetupActivity receives user.id, while the attendee URL and the own-profile check
            // use appUserId.
            val intent = Intent(this@UserDetailActivity, MeetupActivity::class.java)
            intent.putExtra("user_id", user.id)
            startActivity(intent)
        }
        laysms.onClick { forSMS() }
        laycall.onClick { forCALL() }
        layEmail.onClick { forEMAIL() }

        // Speakers skip the network fetch and are bound at once from the passed object.
        if (user.type.equals("speaker")){
            bindData()
        }else{
            getAttendeeDetail()
        }
    }
    /**
     * GETs the attendee record by appUserId with the stored bearer token and parses it as a
     * LoginResponse, reading the user from userResult.
     */
    private fun getAttendeeDetail() {
        JSONApi(gPref)
            .withContext(this, gPref).addHeader(HEADER_AUTHORIZATION, "Bearer " + gPref.getSharedPreferenceString(this, PREF_TOKEN, "")).parser(LoginResponse::class.java)
            .onSuccess(object : JSONApi.OnSuccess<LoginResponse> {
                override fun onSuccess(response: LoginResponse) {
                    if (response.status_code == RESPONSE_SUCCESS) {
                        // The fetched user replaces the whole object, so speakerImage and
                        // appUserId are copied over from the passed-in copy first to keep them.
                        response.userResult.user.speakerImage =user.speakerImage
                        response.userResult.user.appUserId =user.appUserId
                        user = response.userResult.user
                        bindData()
                    } else {
                        // On a non-success status the server's error is shown in a dialog, user
                        // keeps the passed object, and bindData is not called, so the views stay
                        // unfilled.
                        messageUtil.showMessageDialog(response.error!!)
                    }

                }
            })
            .onFailure(object : JSONApi.OnFailure {
                override fun onFail(error: String) {
                    appLogger.log("error" + error)
                    // An empty error string is only logged, with no toast.
                    if (error.isNotEmpty()) messageUtil.showToast(error)
                }
            }).executeGet(API_GET_ATTENDEE_URL + "/" + user.appUserId)
    }
    private fun bindData() {
        txtUserName.text = user.fname + " " + user.lname

        txtBio.text = user.bio
        // Upper-cases the first letter only, e.g. "attendee" becomes "Attendee".
        txtType.text = user.type.substring(0, 1).toUpperCase() + user.type.substring(1)
        txt_sms_number.text = user.phoneNumber
        txt_emailAddress.text = user.email
        txt_call_number.text = user.phoneNumber
        // The shared loader has no memory cache, so each bind loads the image again instead of
        // reusing a cached bitmap.
        val picasso = Utility.getPicasso(this)
        if (user.isWorkPlace) {
            imgWorkProfile.setImageResource(R.drawable.ic_industry)
        } else {
            imgWorkProfile.setImageResource(R.drawable.ic_industry_disable)
        }
        if (user.isFlight) {
            imgFlight.setImageResource(R.drawable.ic_flight)
        } else {
            imgFlight.setImageResource(R.drawable.ic_flight_disable)
        }
        // A heading is hidden when its list is empty; nothing in this method sets it visible
        // again.
        if (user.lead.isEmpty())
            txtKnowAboutTitle.visibility = View.GONE
        if (user.need.isEmpty())
            txtLookingFOr.visibility = View.GONE
        // Clearing first keeps a repeated bind from stacking duplicate rows.
        layKnowsMore.removeAllViews()
        for (lead in user.lead) {

            // With a null parent, the layout_* attributes on the item's root view are ignored when
            // the row is added.
            val view = layoutInflater.inflate(R.layout.profile_lead_item_view, null)
            val chk = view.findViewById<CheckBox>(R.id.chkLead)
            val txtType = view.findViewById<TextView>(R.id.txtFilterType)
            // Every row is shown checked, with the entry name as the checkbox label and filtername
            // beside it.
            chk.isChecked = true
            chk.text = lead.name
            txtType.text = lead.filtername
            layKnowsMore.addView(view)
        }
        layLookingFor.removeAllViews()
        for (need in user.need) {
            val view = layoutInflater.inflate(R.layout.profile_lead_item_view, null)
            val chk = view.findViewById<CheckBox>(R.id.chkLead)
            val txtType = view.findViewById<TextView>(R.id.txtFilterType)
            chk.isChecked = true
            chk.text = need.name
            txtType.text = need.filtername
            layLookingFor.addView(view)
        }
        // A status other than accepted or pending leaves the connect button unchanged.
        if (user.status != null) {
            if (user.status == STATUS_ACCEPTED) {
                disableButtonMessage("Connected")
            } else if (user.status == STATUS_PENDING) {
                disableButtonMessage("Requested")
            }
        }
        // The profile shown is the signed-in user's own
        if (user.appUserId == gPref.getSharedPreferenceInt(this, PREF_ID, 0)) {
            btnConnect.isEnabled = false
            btnMessage.isEnabled = false
        }
        // An id of zero or below means there is no account to request or message.
        if (user.appUserId <=0){
            btnConnect.isEnabled = false
            btnMessage.isEnabled = false
        }

        // A contact row shows only when the user accepts that channel and the needed field is
        // non-empty; the SMS and call rows both depend on phoneNumber.
        laysms.visibility = if (user.isAcceptSMS && !user.phoneNumber.isEmpty()) View.VISIBLE else View.GONE
        laycall.visibility = if (user.isAcceptCall && !user.phoneNumber.isEmpty()) View.VISIBLE else View.GONE
        layEmail.visibility = if (user.isAcceptEmail && !user.email.isEmpty()) View.VISIBLE else View.GONE
        // For speakers this overrides the visibility set above, hiding the buttons, the lead and
        // need lists and every contact row, and loads speakerImage instead of userImage.
        if (user.type == "speaker"){
            btnMessage.visibility = View.GONE
            btnConnect.visibility = View.GONE
            txtKnowAboutTitle.visibility = View.GONE
            txtLookingFOr.visibility = View.GONE
            layKnowsMore.visibility = View.GONE
            layLookingFor.visibility = View.GONE
            layEmail.visibility = View.GONE
            layNumber.visibility = View.GONE
            laycall.visibility = View.GONE
            laysms.visibility = View.GONE
            // An empty URL is skipped, so imgUser keeps whatever the layout gives it.
            if (!user.speakerImage.isEmpty()) {
                picasso.load(user.speakerImage).into(imgUser)
            }
        }else{
            if (!user.userImage.isEmpty()) {
                picasso.load(user.userImage).into(imgUser)
            }
        }



    }

    fun forSMS() {
        // "+1 " is prefixed to the stored number, e.g. "5551234" becomes "smsto:+1 5551234".
        val uri = Uri.parse("smsto:" + "+1 " + user.phoneNumber)
        val intent = Intent(Intent.ACTION_SENDTO, uri)
        startActivity(intent)
    }


    fun forEMAIL() {
        // startActivity throws ActivityNotFoundException when no app handles mailto; it is caught
        // here and its message is shown in a toast.
        try {
            val intent = Intent(Intent.ACTION_SENDTO)
            intent.data = Uri.parse("mailto:" + user.email) // only email apps should handle this
            startActivity(intent)
        } catch (e: Exception) {
            e.printStackTrace()
            Toast.makeText(this@UserDetailActivity, e.message!!, Toast.LENGTH_SHORT).show()
        }
    }

    fun forCALL() {


        // Without CALL_PHONE this only requests the permission and returns; the call is placed
        // later from onRequestPermissionsResult.
        if (ContextCompat.checkSelfPermission(this,
                        Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {

            ActivityCompat.requestPermissions(this, arrayOf(Manifest.permission.CALL_PHONE),
                    CALL_REQUEST_CODE)
        } else {
            callIntent()
        }
    }

    /**
     * POSTs request params built from user.id to the send-request endpoint with the bearer token.
     * On success the button changes locally to "Requested" and the profile is not fetched again.
     */
    private fun sendRequest() {
        JSONApi(gPref)
            .withContext(this, gPref).requestParams(paramsBuilder.getSendRequestParams(user.id)).parser(LoginResponse::class.java).addHeader(HEADER_AUTHORIZATION, "Bearer " + gPref.getSharedPreferenceString(this, PREF_TOKEN, "")!!)
            .handleNetworkError(true)
            .onSuccess(object : JSONApi.OnSuccess<LoginResponse> {
                override fun onSuccess(response: LoginResponse) {
                    if (response.status_code == RESPONSE_SUCCESS) {
                        disableButtonMessage("Requested")
                    } else messageUtil.showMessageDialog(response.error!!)
                }
            })
            .onFailure(object : JSONApi.OnFailure {
                override fun onFail(error: String) {
                    appLogger.log("error" + error)
                    if (error.isNotEmpty()) messageUtil.showToast(error)
                }
            }).executePost(API_SEND_REQUEST_URL)
    }

    /**
     * Only the connect button changes; the message button keeps its enabled state.
     */
    private fun disableButtonMessage(message: String) {
        btnConnect.text = message
        btnConnect.isEnabled = false
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        if (requestCode == CALL_REQUEST_CODE) {
            // grantResults is empty when the request is interrupted, and index 0 is checked
            // because only CALL_PHONE was requested.
            if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                callIntent()
            } else {

                Toast.makeText(this, "permission denied by user", Toast.LENGTH_SHORT).show()
            }
        }
    }

    /**
     * Lint cannot see the permission check made by the two callers shown, forCALL and
     * onRequestPermissionsResult.
     */
    @SuppressLint("MissingPermission")
    fun callIntent() {
        val intent = Intent(Intent.ACTION_CALL)
        // ACTION_CALL starts the call directly without a dialer confirmation, using the same "+1 "
        // prefix as the SMS URI.
        intent.data = Uri.parse("tel:" + "+1 " + user.phoneNumber)
        startActivity(intent)
    }
}
