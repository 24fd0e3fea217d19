// Stand-in for com.linkedin.platform.LISessionManager (LinkedIn Mobile SDK): signs in with the profile in the
// JSON file named by the system property "linkedin.profile"; no network.
package com.linkedin.platform

import android.app.Activity
import android.content.Context
import android.content.Intent
import com.linkedin.platform.errors.LIAuthError
import com.linkedin.platform.listeners.AuthListener
import com.linkedin.platform.utils.Scope
import java.io.File

class LISessionManager private constructor() {
    /** The signed-in profile file. */
    var session: File? = null
        private set

    fun init(activity: Activity, scope: Scope, listener: AuthListener, showGoToAppStoreDialog: Boolean) {
        session = System.getProperty("linkedin.profile")?.let(::File)?.takeIf { it.isFile }
        if (session != null) listener.onAuthSuccess()
        else listener.onAuthError(LIAuthError("NOT_AUTHENTICATED", "no profile file in system property linkedin.profile"))
    }

    fun clearSession() {
        session = null
    }

    fun onActivityResult(activity: Activity, requestCode: Int, resultCode: Int, data: Intent?) {}

    companion object {
        private val instance = LISessionManager()
        fun getInstance(context: Context) = instance
    }
}
