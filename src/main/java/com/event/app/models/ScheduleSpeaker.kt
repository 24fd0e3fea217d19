/*
 * Link row that pairs a schedule id with a speaker id, stored by ORMLite in the ScheduleSpeaker
 * table.
 */
package com.event.app.models

import com.j256.ormlite.field.DatabaseField
import com.j256.ormlite.table.DatabaseTable
import java.io.Serializable

@DatabaseTable(tableName = "ScheduleSpeaker")
class ScheduleSpeaker: Serializable {
    /**
     * ORMLite generates this key on insert, so new rows can leave it at 0.
     */
    @DatabaseField(generatedId = true)
    var ulId: Int = 0
    @DatabaseField
    var scheduleId: Int = 0
    @DatabaseField
    var speakerId: Int = 0
}
