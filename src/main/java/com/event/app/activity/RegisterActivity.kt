/*
 * Runs the registration screen: it collects first name, last name, country dialling code and
 * mobile number, then asks the server to verify the mobile number. A User passed in the launching
 * Intent is prefilled into the form, filled again from the fields on Continue, and handed on to
 * the confirmation screen once the server accepts the number. Continue stays disabled until the
 * terms checkbox is ticked. Validation runs in a fixed order and stops at the first failing field,
 * so only one error shows at a time.
 */
package com.event.app.activity

import com.event.app.utility.API_VERIFY_MOBILE_URL
import android.content.Intent
import android.os.Bundle
import android.support.design.widget.TextInputLayout
import android.text.SpannableString
import android.text.Spanned
import android.text.TextPaint
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.view.View
import com.event.app.R
import com.event.app.models.User
import com.event.app.net.JSONApi
import com.event.app.response.BaseResponse
import com.event.app.utility.Utility
import com.event.app.utility.RESPONSE_SUCCESS
import kotlinx.android.synthetic.main.activity_register.*
import org.jetbrains.anko.sdk25.coroutines.onClick

class RegisterActivity : BaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_register)
        setSupportActionBar(findViewById(R.id.toolbar))
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.setDisplayShowHomeEnabled(true)
        /* set title*/
        txtTitle.text = getString(R.string.register)
        // Starts disabled; the checkbox listener below is the only code that turns it on or off.
        btnContinue.isEnabled = false
        tlFirstName.hint = getString(R.string.first_name).toUpperCase()
        tlLastName.hint = getString(R.string.last_name).toUpperCase()
        tlMobile.hint = getString(R.string.mobile).toUpperCase()
        tlCountryDiallingCode.hint = getString(R.string.country_dialling_code).toUpperCase()
        /**
         * Enable @param btnContinue if @param chkIAgree is checked.
         */
        chkIAgree.setOnCheckedChangeListener { buttonView, isChecked ->
            btnContinue.isEnabled = isChecked
        }
        /**
         * Apply span on check box text agree to terms and condition.
         */
        val terms = SpannableString("I agree to the XYZ terms and conditions")
        // Offsets 19 to 39 cover the closing words "terms and conditions", so only that phrase
        // opens the terms screen. If the sentence text changes, these offsets must change with it.
        terms.setSpan(object : ClickableSpan() {
            /**
             * Click on span.
             */
            override fun onClick(textView: View) {
                startActivity(Intent(this@RegisterActivity, TermsAndConditionActivity::class.java))
            }

            // Keeps the link colouring but drops the underline the base span draws.
            override fun updateDrawState(ds: TextPaint) {
                super.updateDrawState(ds)
                ds.isUnderlineText = false
            }
        }, 19, 39, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        chkIAgree.text = terms
        // Without LinkMovementMethod the ClickableSpan gets no touch events and the phrase is not
        // tappable.
        chkIAgree.movementMethod = LinkMovementMethod.getInstance()
        edtCountryDiallingCode.showDialingCode("")

        // The launching screen must put a User under "user", or this cast fails and the screen
        // crashes.
        val user = intent.getSerializableExtra("user") as User
        val isLinkedIn = (user.linkedId.isNotEmpty())
        // For a known account, stored names are filled in and locked so they cannot be edited. The
        // phone number is filled in but stays editable.
        if (user.id>0){
            if (user.fname.isNotEmpty()){
                edtFirstName.setText(user.fname)
                edtFirstName.isEnabled = false
            }
            if (user.lname.isNotEmpty()){
                edtLastName.setText(user.lname)
                edtLastName.isEnabled = false
            }
            if (user.phoneNumber.isNotEmpty()){
                edtMobile.setText(user.phoneNumber)
            }
        }

        // LinkedIn names are filled in but stay editable unless the block above locked them. The
        // social_type set here travels with the same user object to the next screen.
        if (isLinkedIn){
            edtFirstName.setText(user.fname)
            edtLastName.setText(user.lname)
            edtMobile.requestFocus()
            user.social_type = "linkedin"
        }
        /**
         * Click on @param btnContinue.
         */

        btnContinue.onClick {
            // Overwrites the same user object read from the Intent, so prefilled values are
            // replaced by whatever the fields hold now.
            user.fname = Utility.getValue(edtFirstName)
            user.lname = Utility.getValue(edtLastName)
            user.phoneNumber = Utility.takeDigit(edtMobile.text.toString())
            user.diallingCode = Utility.takeDigit(edtCountryDiallingCode.text.toString())
            val textInputlayouts =
                arrayOf<TextInputLayout>(tlFirstName, tlLastName, tlMobile, tlCountryDiallingCode)
            // Clears the errors from the previous attempt before checking again.
            Utility.clearTextInputLayoutError(textInputlayouts)
            /**
             * Check that all the fields are valid for registration (show an error message otherwise).
             */
            if (user.fname.isEmpty()) {
                edtFirstName.requestFocus()
                tlFirstName.error = getString(R.string.please_enter_firstname)
                return@onClick
            }
            if (user.lname.isEmpty()) {
                edtLastName.requestFocus()
                tlLastName.error = getString(R.string.please_enter_lastname)
                return@onClick
            }
            if (user.diallingCode.isEmpty()) {
                edtCountryDiallingCode.requestFocus()
                tlCountryDiallingCode.error = getString(R.string.please_enter_value)
                return@onClick
            }
            if (user.phoneNumber.isEmpty()) {
                edtMobile.requestFocus()
                tlMobile.error = getString(R.string.please_enter_mobile)
                return@onClick
            }
            // Checked on the value after takeDigit, so a 9-digit number fails here even when
            // earlier checks pass.
            if (user.phoneNumber.length < 10) {
                edtMobile.requestFocus()
                tlMobile.error = getString(R.string.max_mobail_number)
                return@onClick
            }
            /* verify the mobile number with the server */
            JSONApi(gPref).withContext(this@RegisterActivity, gPref)
                .requestParams(paramsBuilder.getVerifyMobileParams(user.phoneNumber))
                .handleNetworkError(true)
                .parser(BaseResponse::class.java)
                .onSuccess(object : JSONApi.OnSuccess<BaseResponse> {
                    override fun onSuccess(result: BaseResponse) {
                        // Only a success status moves on. ConfirmCodeActivity gets the updated
                        // user and the isLinkedIn flag taken when the screen opened.
                        if (result.status_code == RESPONSE_SUCCESS) {
                            startActivity(
                                Intent(this@RegisterActivity, ConfirmCodeActivity::class.java).putExtra("user", user)
                                    .putExtra("isLinkedIn", isLinkedIn)
                            )
                        } else {
                            // Assumes the server always sends an error text with a non-success
                            // status.
                            messageUtil.showMessageDialog(result.error!!)
                        }
                    }
                })
                .onFailure(object : JSONApi.OnFailure {
                    // Every failure is logged, but a toast is shown only when there is a message
                    // to show.
                    override fun onFail(error: String) {
                        appLogger.log("error" + error)
                        if (error.isNotEmpty()) {
                            messageUtil.showToast(error)
                        }
                    }
                })
                .executePost(API_VERIFY_MOBILE_URL)
        }
    }
}
