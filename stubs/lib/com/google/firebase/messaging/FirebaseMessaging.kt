// Stand-in for com.google.firebase.messaging.FirebaseMessaging (Firebase Cloud Messaging): holds the auto-init flag.
package com.google.firebase.messaging

class FirebaseMessaging private constructor() {
    var isAutoInitEnabled = false

    companion object {
        private val instance = FirebaseMessaging()
        fun getInstance() = instance
    }
}
