/*
 * Runs the phone-number confirmation step of sign-up. onCreate reads the User and a LinkedIn flag
 * from the launching Intent, then requests a code by SMS at once. Six one-character boxes collect
 * the code, and btnManage rebuilds `otp` and enables Continue on each edit. Continue sends the
 * code to the verify endpoint, and only a successful verify triggers register(), which stores the
 * returned user and opens onboarding. The three network calls share the same JSONApi builder
 * chain, and failures show a dialog or toast while the screen stays open.
 */
package com.event.app.activity

import com.event.app.utility.API_REGISTER_URL
import com.event.app.utility.API_SEND_OTP_URL
import com.event.app.utility.API_VERIFY_URL
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.os.Handler
import android.text.Editable
import android.text.SpannableString
import android.text.Spanned
import android.text.TextPaint
import android.text.TextWatcher
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.view.KeyEvent
import android.view.View

import com.event.app.R
import com.event.app.database.dao.UserDao
import com.event.app.models.User
import com.event.app.net.JSONApi
import com.event.app.response.BaseResponse
import com.event.app.response.LoginResponse
import com.event.app.utility.Utility
import com.event.app.utility.EVENT_ID
import com.event.app.utility.RESPONSE_SUCCESS

import kotlinx.android.synthetic.main.activity_confirm_code.*
import org.jetbrains.anko.sdk25.coroutines.onClick

class ConfirmCodeActivity : BaseActivity() {

    /**
     * Set in onCreate before getOTP runs, since getOTP, verifyOtp and register all read its phone
     * number, dialling code or whole object.
     */
    lateinit var user: User
    var userDao: UserDao = UserDao()
    /**
     * Numeric form of the six boxes, rewritten by btnManage on every edit; it keeps its last value
     * if all boxes are emptied, and Continue is disabled then anyway.
     */
    var otp = 0;
    /**
     * Chooses which sign-up parameter set register() sends.
     */
    private var isLinkedIn = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_confirm_code)
        setSupportActionBar(toolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.setDisplayShowHomeEnabled(true)
        // The caller must put a User under "user"; the cast throws if the extra is missing or of
        // another type.
        user = intent.getSerializableExtra("user") as User
        isLinkedIn = intent.getBooleanExtra("isLinkedIn", false)
        txtTitle.text = getString(R.string.register)
        txtMessage.text = getString(R.string.enter_6_digit_code_message, user.phoneNumber)
        // Stays disabled until btnManage sees all six boxes filled.
        btnContinue.isEnabled = false
        // Sends the first code as soon as the screen opens; the Resend link below calls the same
        // method again.
        getOTP()
        // Each box's watcher advances focus to the next box once it holds text and swaps its
        // background, then re-checks the whole code; the same pattern repeats for edt2 to edt5.
        edt1.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {

                if (Utility.getValue(edt1).isNotEmpty()) {
                    edt2.requestFocus()
                    edt1.setBackgroundResource(R.drawable.editext_selected_bg)
                } else {
                    edt1.setBackgroundResource(R.drawable.editext_normal_bg)
                }
                btnManage()


            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

            }
        })
        edt2.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {

                if (Utility.getValue(edt2).isNotEmpty()) {
                    edt3.requestFocus()
                    edt2.setBackgroundResource(R.drawable.editext_selected_bg)
                } else {
                    edt2.setBackgroundResource(R.drawable.editext_normal_bg)
                }
                btnManage()


            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

            }
        })
        edt3.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {

                if (Utility.getValue(edt3).isNotEmpty()) {
                    edt4.requestFocus()
                    edt3.setBackgroundResource(R.drawable.editext_selected_bg)
                } else {
                    edt3.setBackgroundResource(R.drawable.editext_normal_bg)
                }
                btnManage()


            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

            }
        })
        edt4.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {

                if (Utility.getValue(edt4).isNotEmpty()) {
                    edt5.requestFocus()
                    edt4.setBackgroundResource(R.drawable.editext_selected_bg)
                } else {
                    edt4.setBackgroundResource(R.drawable.editext_normal_bg)
                }
                btnManage()


            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

            }
        })
        edt5.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {

                if (Utility.getValue(edt5).isNotEmpty()) {
                    edt6.requestFocus()
                    edt5.setBackgroundResource(R.drawable.editext_selected_bg)
                } else {
                    edt5.setBackgroundResource(R.drawable.editext_normal_bg)
                }
                btnManage()


            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

            }
        })
        // The last box has no box to advance to, so it hides the keyboard instead.
        edt6.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {

                if (Utility.getValue(edt6).isNotEmpty()) {
                    edt6.setBackgroundResource(R.drawable.editext_selected_bg)
                    Utility.hideKeyboard(edt6)
                } else {
                    edt6.setBackgroundResource(R.drawable.editext_normal_bg)
                }
                btnManage()


            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

            }
        })
        // Delete is handled by hand and consumed (returns true), so the box is cleared with
        // setText(null), which fires its watcher and resets its background and the button state;
        // edt1 is first, so focus stays put.
        edt1.setOnKeyListener(View.OnKeyListener { v, keyCode, event ->
            if (keyCode == KeyEvent.KEYCODE_DEL && event.action == KeyEvent.ACTION_DOWN) {
                edt1.setText(null)
                return@OnKeyListener true
            }

            false
        })
        edt2.setOnKeyListener(View.OnKeyListener { v, keyCode, event ->
            if (keyCode == KeyEvent.KEYCODE_DEL && event.action == KeyEvent.ACTION_DOWN) {
                edt2.setText(null)
                // Focus returns to the previous box after a short delay posted on the main thread,
                // so the move happens after this key event and the text change it caused have been
                // processed.
                Handler().postDelayed(Runnable { edt1.requestFocus(edt1.text.length) }, 100)

                return@OnKeyListener true
            }
            false
        })
        edt3.setOnKeyListener(View.OnKeyListener { v, keyCode, event ->
            if (keyCode == KeyEvent.KEYCODE_DEL && event.action == KeyEvent.ACTION_DOWN) {

                edt3.setText(null)
                Handler().postDelayed(Runnable { edt2.requestFocus(edt1.text.length) }, 100)
                return@OnKeyListener true
            }

            false
        })
        edt4.setOnKeyListener(View.OnKeyListener { v, keyCode, event ->
            if (keyCode == KeyEvent.KEYCODE_DEL && event.action == KeyEvent.ACTION_DOWN) {

                edt4.setText(null)
                Handler().postDelayed(Runnable { edt3.requestFocus(edt1.text.length) }, 100)
                return@OnKeyListener true
            }

            false
        })
        edt5.setOnKeyListener(View.OnKeyListener { v, keyCode, event ->
            if (keyCode == KeyEvent.KEYCODE_DEL && event.action == KeyEvent.ACTION_DOWN) {
                edt5.setText(null)
                Handler().postDelayed(Runnable { edt4.requestFocus(edt1.text.length) }, 100)
                return@OnKeyListener true
            }

            false
        })
        edt6.setOnKeyListener(View.OnKeyListener { v, keyCode, event ->
            if (keyCode == KeyEvent.KEYCODE_DEL && event.action == KeyEvent.ACTION_DOWN) {
                edt6.setText(null)
                // Same back-step as the other boxes, but with a 10 ms delay instead of 100 ms.
                Handler().postDelayed(Runnable { edt5.requestFocus(edt1.text.length) }, 10)
                return@OnKeyListener true
            }

            false
        })
        // Verification, and registration after it, only start from this button, which btnManage
        // keeps disabled until every box is filled.
        btnContinue.onClick {
            verifyOtp()
        }

        val ss = SpannableString("Didn\u2019t receive a code? Resend")
        val clickableSpan = object : ClickableSpan() {
            // Tapping "Resend" requests a fresh code with the same phone number and dialling code.
            override fun onClick(textView: View) {
                getOTP()
            }

            override fun updateDrawState(ds: TextPaint) {
                // super applies the link colour, and the next line then removes only the
                // underline.
                super.updateDrawState(ds)

                ds.isUnderlineText = false
            }
        }
        // "Resend" is characters 23..29 of the text above
        ss.setSpan(clickableSpan, 23, 29, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        txtResend.text = ss
        // Without LinkMovementMethod the TextView does not deliver taps to the ClickableSpan.
        txtResend.movementMethod = LinkMovementMethod.getInstance()
        // Hides the highlight that would otherwise flash over the span when it is tapped.
        txtResend.highlightColor = Color.TRANSPARENT

    }

    /**
     * Posts the phone number and current `otp` to the verify endpoint; only a RESPONSE_SUCCESS
     * status moves on to register(), and any other status shows the server's error text in a
     * dialog.
     */
    private fun verifyOtp() {
        JSONApi(gPref).withContext(this@ConfirmCodeActivity, gPref)
                .requestParams(paramsBuilder.getVerifyOTPParams(user.phoneNumber, otp))
                .handleNetworkError(true)
                .parser(BaseResponse::class.java)
                .onSuccess(
                        object : JSONApi.OnSuccess<BaseResponse> {
                            override fun onSuccess(response: BaseResponse) {

                                if (response.status_code == RESPONSE_SUCCESS) {
                                    register()
                                } else {
                                    // Expects the server to send `error` with every non-success
                                    // status; a null here throws.
                                    messageUtil.showMessageDialog(response.error!!)
                                }
                            }
                        }
                )
                .onFailure(
                        object : JSONApi.OnFailure {
                            // Transport or parse failures are logged; a toast appears only when
                            // the message is non-empty.
                            override fun onFail(error: String) {
                                appLogger.log("error$error")
                                if (error.isNotEmpty())
                                    messageUtil.showToast(error)
                            }
                        }
                )
                .executePost(API_VERIFY_URL)
    }

    /**
     * Called from every box's watcher. Continue is enabled only when all six boxes hold text. The
     * digits are joined in box order, so boxes 1, 2, 3, 4, 5, 6 give "123456" and otp = 123456. A
     * partial entry such as "12" also updates otp, to 12.
     */
    fun btnManage() {
        val edit1 = Utility.getValue(edt1)
        val edit2 = Utility.getValue(edt2)
        val edit3 = Utility.getValue(edt3)
        val edit4 = Utility.getValue(edt4)
        val edit5 = Utility.getValue(edt5)
        val edit6 = Utility.getValue(edt6)
        btnContinue.isEnabled = edit1.isNotEmpty() && edit2.isNotEmpty() && edit3.isNotEmpty() && edit4.isNotEmpty() && edit5.isNotEmpty() && edit6.isNotEmpty()
        // Guards toInt() against the empty string it would get when every box is empty; in that
        // case otp is left unchanged.
        if ((edit1 + edit2 + edit3 + edit4 + edit5 + edit6).isNotEmpty())
            otp = ("$edit1$edit2$edit3$edit4$edit5$edit6").toInt()
    }


    /**
     * Asks the server to send a code to the user's number; success needs no UI change, and only a
     * non-success status or a network failure is reported.
     */
    private fun getOTP() {
        JSONApi(gPref).withContext(this@ConfirmCodeActivity, gPref)
                .requestParams(paramsBuilder.getOTPParams(user.phoneNumber, user.diallingCode))
                .handleNetworkError(true)
                .parser(BaseResponse::class.java)
                .onSuccess(
                        object : JSONApi.OnSuccess<BaseResponse> {
                            override fun onSuccess(response: BaseResponse) {

                                if (response.status_code != RESPONSE_SUCCESS) {
                                    messageUtil.showMessageDialog(response.error!!)
                                }
                            }
                        }
                )
                .onFailure(
                        object : JSONApi.OnFailure {
                            override fun onFail(error: String) {
                                appLogger.log("error$error")
                                if (error.isNotEmpty())
                                    messageUtil.showToast(error)
                            }
                        }
                )
                .executePost(API_SEND_OTP_URL)
    }

    /**
     * Builds the standard sign-up parameters, or the LinkedIn ones when the flag from the Intent
     * is set, both for EVENT_ID with the role "attendee", and posts them to the register endpoint.
     */
    fun register() {
        var signupParam = paramsBuilder.getSignupParams(user, EVENT_ID, "attendee")
        if (isLinkedIn) {
            signupParam = paramsBuilder.getSignupLinkedInParams(user, EVENT_ID, "attendee")
        }
        JSONApi(gPref).withContext(this@ConfirmCodeActivity, gPref)
                .requestParams(signupParam)
                .parser(LoginResponse::class.java)
                .handleNetworkError(true)
                .onSuccess(
                        object : JSONApi.OnSuccess<LoginResponse> {
                            override fun onSuccess(response: LoginResponse) {
                                // On success the returned user is written to preferences through
                                // Utility.savePref and to the local database through UserDao
                                // before the next screen opens.
                                if (response.status_code == RESPONSE_SUCCESS) {
                                    Utility.savePref(this@ConfirmCodeActivity, response.userResult.user, gPref)
                                    userDao.add(response.userResult.user)

                                    val intent = Intent(this@ConfirmCodeActivity, OnBoardingNeedsActivity::class.java)
                                    // NEW_TASK together with CLEAR_TASK starts onboarding in a
                                    // fresh task and removes the existing activities, so Back
                                    // cannot return to sign-up; finish() closes this screen as
                                    // well.
                                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK)
                                    startActivity(intent)
                                    finish()
                                } else {
                                    // Any non-success status keeps the user on this screen with
                                    // the server's error in a dialog, and the boxes keep their
                                    // values for another try.
                                    messageUtil.showMessageDialog(response.error!!)
                                }
                            }
                        }
                )
                .onFailure(
                        object : JSONApi.OnFailure {
                            // Same failure handling as the verify and send-code calls: the error
                            // is always logged, and a toast appears only for a non-empty message.
                            override fun onFail(error: String) {
                                appLogger.log("error$error")
                                if (error.isNotEmpty())
                                    messageUtil.showToast(error)
                            }
                        }
                )
                .executePost(API_REGISTER_URL)
    }


}
