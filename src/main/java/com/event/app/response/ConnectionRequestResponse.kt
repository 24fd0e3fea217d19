/*
 * Maps results to the other user's details and a status string; an empty User and "" stay when
 * those keys are missing.
 */
package com.event.app.response

import com.event.app.models.User
import com.google.gson.annotations.SerializedName

open class ConnectionRequestResponse : BaseResponse() {

    @SerializedName("results")
    var result: Result = Result()

    class Result {
        @SerializedName("user_details")
        var user: User = User()

        @SerializedName("status")
        var status = ""
    }


}
