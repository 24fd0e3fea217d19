// Stand-in for com.google.firebase.iid.FirebaseInstanceId: a token made on the device and kept in its own preferences.
package com.google.firebase.iid

import android.content.Context
import java.util.UUID

class FirebaseInstanceId private constructor() {
    /** Null until the application exists. */
    val token: String?
        get() {
            val app = Class.forName("android.app.ActivityThread").getMethod("currentApplication").invoke(null) as Context?
            val prefs = app?.getSharedPreferences("firebase_iid_stand_in", Context.MODE_PRIVATE) ?: return null
            return prefs.getString("token", null)
                ?: UUID.randomUUID().toString().also { prefs.edit().putString("token", it).apply() }
        }

    companion object {
        private val instance = FirebaseInstanceId()
        fun getInstance() = instance
    }
}
