/*
 * Schedule entry that Gson parses and ORMLite stores in the Schedule table, keyed by id. speakers
 * is the only field that is not a column.
 */
package com.event.app.models

import com.google.gson.annotations.SerializedName
import com.j256.ormlite.field.DatabaseField
import com.j256.ormlite.table.DatabaseTable
import java.io.Serializable

@DatabaseTable(tableName = "Schedule")
class Schedule : Serializable {


    /**
     * starting_date, ending_date and created_at are kept as the raw Longs sent; nothing here
     * converts them.
     */
    @SerializedName("starting_date")
    @DatabaseField
    var startingDate = 0L

    /**
     * Speakers are not stored with the row; ScheduleSpeaker rows hold scheduleId and speakerId
     * pairs instead.
     */
    @SerializedName("speakers")
    var speakers: List<User> = ArrayList()

    @SerializedName("ending_date")
    @DatabaseField
    var endingDate = 0L


    @SerializedName("total_attendees")
    @DatabaseField
    var totalAttendees = 0

    /**
     * This is an Int, not a Boolean, so it holds whatever number the JSON sends.
     * Session.isAttending, by contrast, is a Boolean.
     */
    @SerializedName("is_attending")
    @DatabaseField
    var isAttending = 0

    @SerializedName("schedule_name")
    @DatabaseField
    var scheduleName = ""

    @SerializedName("created_at")
    @DatabaseField
    var createdAt = 0L

    @SerializedName("id")
    @DatabaseField(id = true)
    var id = 0

    @SerializedName("description")
    @DatabaseField
    var description = ""

    @SerializedName("event_id")
    @DatabaseField
    var eventId = 0

    @SerializedName("floor")
    @DatabaseField
    var floorNo = ""

    @SerializedName("section")
    @DatabaseField
    var section = ""

}
