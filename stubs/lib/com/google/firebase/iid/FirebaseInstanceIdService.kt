// Stand-in for com.google.firebase.iid.FirebaseInstanceIdService: a service whose onTokenRefresh callers override.
package com.google.firebase.iid

import android.app.Service
import android.content.Intent
import android.os.IBinder

open class FirebaseInstanceIdService : Service() {
    open fun onTokenRefresh() {}
    override fun onBind(intent: Intent?): IBinder? = null
}
