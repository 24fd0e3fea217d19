/*
 * Runs the login screen: the email and password fields feed four actions, namely login, a sign-up
 * email check, forgot password and LinkedIn sign-in, whose result comes back through
 * onActivityResult. Every server call goes through JSONApi with network errors handled for it, and
 * failures go to toastFailure. A successful login saves the user to preferences and UserDao, opens
 * HomeActivity and finishes this screen. A LinkedIn login the server refuses opens
 * RegisterActivity instead.
 */
package com.event.app.activity

import android.content.Intent
import android.os.Bundle
import android.support.design.widget.TextInputLayout
import com.event.app.R
import com.event.app.database.dao.UserDao
import com.event.app.models.User
import com.event.app.net.JSONApi
import com.event.app.response.BaseResponse
import com.event.app.response.LoginResponse
import com.event.app.utility.API_FORGOT_PASSWORD_URL
import com.event.app.utility.API_LOGIN_URL
import com.event.app.utility.API_VERIFY_EMAIL_URL
import com.event.app.utility.REQUEST_LINKEDIN_LOGIN
import com.event.app.utility.RESPONSE_SUCCESS
import com.event.app.utility.Utility
import com.loopj.android.http.RequestParams
import kotlinx.android.synthetic.main.activity_login.*
import org.jetbrains.anko.intentFor

class LoginActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_login)

        // Login only needs both fields non-empty, with no pattern check. The null LinkedIn user
        // makes a refused login show the server's error.
        btnLogin.setOnClickListener {
            val email = Utility.getValue(edtEmail)
            val password = Utility.getValue(edtPassword)
            if (checkEmpty(email, password)) {
                login(paramsBuilder.getLoginParams(email, password), null)
            }
        }

        btnSignUp.setOnClickListener {
            val email = Utility.getValue(edtEmail)
            val password = Utility.getValue(edtPassword)
            // Emptiness is checked first, and then the password pattern, so the server is asked
            // about the email only when both pass.
            if (!checkEmpty(email, password)) return@setOnClickListener
            if (!Utility.isPasswordValid(password)) {
                tlPassword.error = getString(R.string.please_enter_valid_password)
                edtPassword.requestFocus()
                return@setOnClickListener
            }
            // The server only checks whether the email can be used here; nothing is registered
            // yet.
            JSONApi(gPref).withContext(this, gPref)
                    .requestParams(paramsBuilder.getVerifyEmail(email))
                    .parser(BaseResponse::class.java)
                    .handleNetworkError(true)
                    .onSuccess(object : JSONApi.OnSuccess<BaseResponse> {
                        override fun onSuccess(response: BaseResponse) {
                            // On success the typed email and password travel as a User extra to
                            // RegisterActivity, and this screen stays open beneath it.
                            if (response.status_code == RESPONSE_SUCCESS) {
                                val user = User()
                                user.email = email
                                user.password = password
                                startActivity(intentFor<RegisterActivity>("user" to user))
                            } else {
                                // A non-success reply must carry error text for this dialog.
                                messageUtil.showMessageDialog(response.error!!)
                            }
                        }
                    })
                    .onFailure(toastFailure())
                    .executePost(API_VERIFY_EMAIL_URL)
        }

        txtForgotPassword.setOnClickListener {
            val email = Utility.getValue(edtEmail)
            // Both layouts are cleared, so a password error left by an earlier click does not stay
            // while only the email is checked.
            Utility.clearTextInputLayoutError(arrayOf<TextInputLayout>(tlEmail, tlPassword))
            if (email.isEmpty()) {
                tlEmail.error = getString(R.string.please_enter_value)
                edtEmail.requestFocus()
                return@setOnClickListener
            }
            JSONApi(gPref).withContext(this, gPref)
                    .requestParams(paramsBuilder.getForgotPasswordParam(email))
                    .parser(BaseResponse::class.java)
                    .handleNetworkError(true)
                    .onSuccess(object : JSONApi.OnSuccess<BaseResponse> {
                        override fun onSuccess(response: BaseResponse) {
                            if (response.status_code == RESPONSE_SUCCESS) {
                                // On success the dialog shows the server's own message text, not a
                                // local string.
                                messageUtil.showMessageDialog(response.message)
                            } else {
                                messageUtil.showMessageDialog(response.error!!)
                            }
                        }
                    })
                    .onFailure(toastFailure())
                    .executePost(API_FORGOT_PASSWORD_URL)
        }

        // The request code ties the result to the check in onActivityResult.
        btnLinkedIn.setOnClickListener {
            startActivityForResult(intentFor<LinkedInLoginActivity>(), REQUEST_LINKEDIN_LOGIN)
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // A cancelled LinkedIn sign-in or one without data does nothing; an OK result must carry a
        // User under "user".
        if (requestCode == REQUEST_LINKEDIN_LOGIN && resultCode == RESULT_OK && data != null) {
            val user = data.getSerializableExtra("user") as User
            // Passing the LinkedIn user makes a refused login lead on to registration rather than
            // an error dialog.
            login(paramsBuilder.getLinkedInLoginParams(user.email, user.linkedId), user)
        }
    }

    /**
     * Marks only the first empty field, email before password, and focuses it; for example, both
     * empty sets only tlEmail's error. Returns true when both have text.
     */
    private fun checkEmpty(email: String, password: String): Boolean {
        Utility.clearTextInputLayoutError(arrayOf<TextInputLayout>(tlEmail, tlPassword))
        if (email.isEmpty()) {
            tlEmail.error = getString(R.string.please_enter_value)
            edtEmail.requestFocus()
            return false
        }
        if (password.isEmpty()) {
            tlPassword.error = getString(R.string.please_enter_value)
            edtPassword.requestFocus()
            return false
        }
        return true
    }

    /**
     * A LinkedIn user that the server does not know goes on to registration with its names.
     */
    private fun login(params: RequestParams, linkedInUser: User?) {
        JSONApi(gPref).withContext(this, gPref)
                .requestParams(params)
                .parser(LoginResponse::class.java)
                .handleNetworkError(true)
                .onSuccess(object : JSONApi.OnSuccess<LoginResponse> {
                    override fun onSuccess(response: LoginResponse) {
                        // Prefs are written before the DAO row, and finish removes the login
                        // screen from the back stack so Back does not return to it.
                        if (response.status_code == RESPONSE_SUCCESS) {
                            Utility.savePref(this@LoginActivity, response.userResult.user, gPref)
                            UserDao().add(response.userResult.user)
                            startActivity(intentFor<HomeActivity>())
                            finish()
                        } else if (linkedInUser != null) {
                            startActivity(intentFor<RegisterActivity>("user" to linkedInUser))
                        } else {
                            // Reached only by email logins, where linkedInUser is null.
                            messageUtil.showMessageDialog(response.error!!)
                        }
                    }
                })
                .onFailure(toastFailure())
                .executePost(API_LOGIN_URL)
    }

    /**
     * With handleNetworkError on, JSONApi has already shown the error and passes an empty text, so
     * only non-empty texts are toasted; every failure is logged.
     */
    private fun toastFailure() = object : JSONApi.OnFailure {
        override fun onFail(error: String) {
            appLogger.log("error$error")
            if (error.isNotEmpty()) messageUtil.showToast(error)
        }
    }
}
