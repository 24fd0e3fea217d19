/*
 * Maps results.leads_needs to LeadNeed models, the type whose ids getSaveLeadNeedParams sends
 * back; an empty list is the default.
 */
package com.event.app.response

import com.event.app.models.LeadNeed
import com.google.gson.annotations.SerializedName

open class LeadNeedListResponse : BaseResponse() {

    @SerializedName("results")
    var leadNeedResult: LeadNeedResult = LeadNeedResult()

    open class LeadNeedResult {
        @SerializedName("leads_needs")
        var leadNeeds: MutableList<LeadNeed> = mutableListOf<LeadNeed>()
    }
}
