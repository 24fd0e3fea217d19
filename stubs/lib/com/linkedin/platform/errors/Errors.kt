// Stand-in for com.linkedin.platform.errors (LinkedIn Mobile SDK): sign-in and API errors.
package com.linkedin.platform.errors

import org.json.JSONObject

class LIAuthError(private val errorCode: String, private val errorMessage: String) {
    override fun toString(): String =
        JSONObject().put("errorCode", errorCode).put("errorMessage", errorMessage).toString(2)
}

class ApiErrorResponse(val message: String)

class LIApiError(private val response: ApiErrorResponse) : Exception(response.message) {
    fun getApiErrorResponse() = response
}
