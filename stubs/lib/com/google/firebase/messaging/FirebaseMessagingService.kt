// Stand-in for com.google.firebase.messaging.FirebaseMessagingService: callers hand it RemoteMessage values.
package com.google.firebase.messaging

import android.app.Service
import android.content.Intent
import android.os.IBinder

open class FirebaseMessagingService : Service() {
    open fun onMessageReceived(remoteMessage: RemoteMessage?) {}
    override fun onBind(intent: Intent?): IBinder? = null
}
