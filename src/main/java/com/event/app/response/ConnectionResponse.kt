/*
 * Maps results.users to User models; a missing key leaves an empty mutable list rather than null.
 */
package com.event.app.response

import com.event.app.models.User
import com.google.gson.annotations.SerializedName

class ConnectionResponse : BaseResponse() {

    @SerializedName("results")
    var connectionResult: ConnectionResult = ConnectionResult()

    open class ConnectionResult {
        @SerializedName("users")
        var users: MutableList<User> = mutableListOf()
    }
}
