// Stand-in for com.linkedin.platform.listeners (LinkedIn Mobile SDK): sign-in and API callbacks.
package com.linkedin.platform.listeners

import com.linkedin.platform.errors.LIApiError
import com.linkedin.platform.errors.LIAuthError
import org.json.JSONObject

interface AuthListener {
    fun onAuthSuccess()
    fun onAuthError(error: LIAuthError?)
}

interface ApiListener {
    fun onApiSuccess(apiResponse: ApiResponse?)
    fun onApiError(liApiError: LIApiError?)
}

class ApiResponse(val responseDataAsString: String) {
    val responseDataAsJson get() = JSONObject(responseDataAsString)
}
