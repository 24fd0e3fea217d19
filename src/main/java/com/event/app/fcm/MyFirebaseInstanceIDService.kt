/*
 * Handles FCM registration token refreshes: it reads the current token from FirebaseInstanceId and
 * hands it to a helper that writes it to the error log.
 */
package com.event.app.fcm

import android.util.Log

import com.google.firebase.iid.FirebaseInstanceId
import com.google.firebase.iid.FirebaseInstanceIdService

class MyFirebaseInstanceIDService : FirebaseInstanceIdService() {

    /**
     * called when the fcm registration token is refreshed
     */
    override fun onTokenRefresh() {
        super.onTokenRefresh()
        val refreshedToken = FirebaseInstanceId.getInstance().token
        // A null token skips the helper entirely.
        refreshedToken?.let { sendRegistrationToServer(it) }
    }

    private fun sendRegistrationToServer(refreshedToken: String) {
        Log.e("InstanceIDService","Refreshed token: " + refreshedToken)
    }
}
