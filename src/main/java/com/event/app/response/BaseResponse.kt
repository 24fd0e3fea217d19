/*
 * Common reply fields that Gson fills for every response subclass: a numeric status code, optional
 * error text and a message.
 */
package com.event.app.response

import com.google.gson.annotations.SerializedName

open class BaseResponse {

    @SerializedName("status_code")
    var status_code: Int = 0

    @SerializedName("error")
    var error: String? = null

    @SerializedName("message")
    var message = ""
}
