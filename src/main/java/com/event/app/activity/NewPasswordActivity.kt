/*
 * A form with one new-password field. Done checks it in order: empty input, then
 * Utility.isPasswordValid. Each failure shows its own error on tlNewPassword and refocuses the
 * field. Only input passing both checks reaches finish().
 */
package com.event.app.activity

import android.os.Bundle
import android.util.Log
import com.event.app.R
import com.event.app.utility.Utility
import kotlinx.android.synthetic.main.activity_new_password.*

class NewPasswordActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_new_password)
        setSupportActionBar(toolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.setDisplayShowHomeEnabled(true)

        txtTitle.text = "New Password"

        btnDone.setOnClickListener {

            val password = Utility.getValue(edtNewPassword)

            if (password.isEmpty()) {
                tlNewPassword.error = getString(R.string.please_enter_value)
                edtNewPassword.requestFocus()
                // Returning from the lambda only ends this click, leaving the screen open for
                // another try.
                return@setOnClickListener
            }

            // Logs the validity result under the tag "Error" whether or not the password passes.
            Log.d("Error", Utility.isPasswordValid(password = password).toString())

            if (!Utility.isPasswordValid(password)) {
                tlNewPassword.error = getString(R.string.please_enter_valid_password)
                edtNewPassword.requestFocus()
                return@setOnClickListener
            }
            finish()

        }

    }

}
