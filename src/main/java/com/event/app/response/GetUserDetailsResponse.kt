/*
 * Maps results.user_details to a User, with an empty UserResult and an empty User as defaults.
 */
package com.event.app.response

import com.event.app.models.User
import com.google.gson.annotations.SerializedName

open class GetUserDetailsResponse : BaseResponse() {

    @SerializedName("results")
    var userResult: UserResult = UserResult()

    open class UserResult {
        @SerializedName("user_details")
        var user: User = User()
    }


}
