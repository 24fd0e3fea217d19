/*
 * Maps results.filters to Filter models; filterResult is lateinit, so reading it before Gson sets
 * it throws.
 */
package com.event.app.response

import com.event.app.models.Filter
import com.google.gson.annotations.SerializedName

open class FilterListResponse : BaseResponse() {
    @SerializedName("results")
    lateinit var filterResult: FilterResult

    open class FilterResult {
        @SerializedName("filters")
        var filters = mutableListOf<Filter>()
    }
}
