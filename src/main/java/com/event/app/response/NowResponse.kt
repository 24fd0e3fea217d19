/*
 * Reads the counters under results.counts for connections, meetups, suggestions, pending
 * connections and connections made, each staying 0 when its key is missing.
 */
package com.event.app.response

import com.google.gson.annotations.SerializedName

class NowResponse : BaseResponse() {

    /**
     * Lateinit, so reading it throws UninitializedPropertyAccessException when the reply had no
     * results object.
     */
    @SerializedName("results")
    lateinit var nowResult: NowResult

    open class NowResult {
        @SerializedName("counts")
        var connectionCount: ConnectionCount = ConnectionCount()
    }

    open class ConnectionCount {

        @SerializedName("connections")
        var connectionCount = 0

        @SerializedName("meetups")
        var meetupCount = 0

        @SerializedName("suggeted")
        var suggestedCount = 0

        @SerializedName("pending_connections")
        var pendingConnectionCount = 0

        @SerializedName("connection_made")
        var connectionMadeCount = 0
    }
}
