// Stand-in for com.google.firebase.messaging.RemoteMessage: a push message built by its sender.
package com.google.firebase.messaging

import android.net.Uri

class RemoteMessage(val data: Map<String, String> = emptyMap(), val notification: Notification? = null) {
    class Notification(val title: String?, val body: String?, val link: Uri? = null)
}
