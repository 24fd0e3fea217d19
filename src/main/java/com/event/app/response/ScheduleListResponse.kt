/*
 * Gson maps JSON results.schedules into scheduleResult.schedules, a list that starts empty;
 * reading scheduleResult before a "results" object is parsed throws.
 */
package com.event.app.response

import com.event.app.models.Schedule
import com.google.gson.annotations.SerializedName

class ScheduleListResponse : BaseResponse() {

    @SerializedName("results")
    lateinit var scheduleResult: ScheduleResult

    open class ScheduleResult {

        @SerializedName("schedules")
        var schedules: List<Schedule> = ArrayList()
    }
}
