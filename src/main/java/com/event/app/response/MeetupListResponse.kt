/*
 * Maps results.meetups to Meetup models through ScheduleResult; meetupResult is lateinit and stays
 * unset until Gson fills it.
 */
package com.event.app.response

import com.event.app.models.Meetup
import com.google.gson.annotations.SerializedName

class MeetupListResponse : BaseResponse() {
    @SerializedName("results")
    lateinit var meetupResult: ScheduleResult

    open class ScheduleResult {
        @SerializedName("meetups")
        var meetup = mutableListOf<Meetup>()
    }

}
