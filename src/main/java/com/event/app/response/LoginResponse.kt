/*
 * Login reply whose results.user_details becomes a User; the lateinit userResult throws if read
 * when results was absent.
 */
package com.event.app.response

import com.event.app.models.User
import com.google.gson.annotations.SerializedName

open class LoginResponse : BaseResponse() {

    @SerializedName("results")
    lateinit var userResult: UserResult

    open class UserResult {
        @SerializedName("user_details")
        var user: User = User()
    }

}
