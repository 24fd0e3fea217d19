/*
 * Stores one row for each pairing of a user id with a lead-or-need id, and ORMLite assigns ulId on
 * insert.
 */
package com.event.app.models

import com.j256.ormlite.field.DatabaseField
import com.j256.ormlite.table.DatabaseTable
import java.io.Serializable

@DatabaseTable(tableName = "UserLeadNeed")
class UserLeadNeed : Serializable
{
    @DatabaseField(generatedId = true)
    var ulId: Int=0

    @DatabaseField
    var userId: Int=0

    @DatabaseField
    var leadNeedId: Int=0

    @DatabaseField
    var isLead: Boolean=true


}
