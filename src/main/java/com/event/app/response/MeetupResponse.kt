/*
 * Here results carries a floorplans array, which is parsed into FloorPlans models; meetupResult is
 * lateinit until Gson fills it.
 */
package com.event.app.response

import com.event.app.models.FloorPlans
import com.google.gson.annotations.SerializedName

class MeetupResponse : BaseResponse() {

    @SerializedName("results")
    lateinit var meetupResult: MeetupResult

    open class MeetupResult {
        @SerializedName("floorplans")
        var floorplan = mutableListOf<FloorPlans>()
    }

}
