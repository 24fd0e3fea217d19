/*
 * Gson target for a profile reply: JSON "results.user_details" fills profileResult.user, which
 * starts as an empty User; reading profileResult before "results" is parsed throws.
 */
package com.event.app.response

import com.event.app.models.User
import com.google.gson.annotations.SerializedName

open class ProfileDetailResponse : BaseResponse() {

    @SerializedName("results")
    lateinit var profileResult: ProfileResult

    open class ProfileResult {

        @SerializedName("user_details")
        var user: User = User()
    }
}
