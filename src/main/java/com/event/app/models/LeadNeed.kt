/*
 * Lead-or-need filter option that Gson parses and ORMLite stores in the LeadNeed table, keyed by
 * the server id.
 */
package com.event.app.models

import com.google.gson.annotations.SerializedName
import com.j256.ormlite.field.DatabaseField
import com.j256.ormlite.table.DatabaseTable

@DatabaseTable(tableName = "LeadNeed")
class LeadNeed {
    @SerializedName("id")
    @DatabaseField(id = true)
    var id: Int = 0
    @SerializedName("filter_id")
    @DatabaseField
    var filterId: Int = 0
    @SerializedName("filter_name")
    @DatabaseField
    var filtername = ""
    @SerializedName("leads_and_needs_name")
    @DatabaseField
    var name = ""
    /**
     * Without SerializedName, Gson matches these two flags by their field names. Both are still
     * stored columns.
     */
    @DatabaseField
    var isSelected = false
    @DatabaseField
    var isBlocked = false
}
