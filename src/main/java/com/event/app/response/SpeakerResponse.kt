/*
 * Gson target for speaker replies: results.speakers fills speakerResult.user as a list of User,
 * empty by default.
 */
package com.event.app.response

import com.event.app.models.User
import com.google.gson.annotations.SerializedName

class SpeakerResponse : BaseResponse() {

    @SerializedName("results")
    lateinit var speakerResult: SpeakerResult

    open class SpeakerResult {

        @SerializedName("speakers")
        var user: List<User> = ArrayList()
    }
}
