// Stand-in for com.linkedin.platform.APIHelper (LinkedIn Mobile SDK): answers with the signed-in profile file; no network.
package com.linkedin.platform

import android.content.Context
import com.linkedin.platform.errors.ApiErrorResponse
import com.linkedin.platform.errors.LIApiError
import com.linkedin.platform.listeners.ApiListener
import com.linkedin.platform.listeners.ApiResponse
import org.json.JSONObject

class APIHelper private constructor() {
    /**
     * Ignores url and answers with the profile file's text, whereas the LinkedIn SDK sends an
     * authenticated GET to url.
     */
    fun getRequest(context: Context, url: String, listener: ApiListener) {
        val profile = LISessionManager.getInstance(context).session
            ?: return listener.onApiError(LIApiError(ApiErrorResponse("not signed in")))
        val text = try {
            profile.readText().also { JSONObject(it) }
        } catch (e: Exception) {
            return listener.onApiError(LIApiError(ApiErrorResponse("bad profile $profile: ${e.message}")))
        }
        listener.onApiSuccess(ApiResponse(text))
    }

    companion object {
        private val instance = APIHelper()
        fun getInstance(context: Context) = instance
    }
}
