/*
 * Meetup record that Gson reads from JSON and ORMLite stores in the Meetup table, with id as the
 * key. Every field is both a JSON key and a column, so a parsed object can be saved as it is.
 * Being Serializable, the whole record can be passed between components.
 */
package com.event.app.models

import com.google.gson.annotations.SerializedName
import com.j256.ormlite.field.DatabaseField
import com.j256.ormlite.table.DatabaseTable
import java.io.Serializable

@DatabaseTable(tableName = "Meetup")
class Meetup : Serializable {
    @SerializedName("id")
    @DatabaseField(id = true)
    var id: Int = 0
    /**
     * The time is kept as the raw Long sent under meetup_time; no unit conversion happens here.
     */
    @SerializedName("meetup_time")
    @DatabaseField
    var meetupTime: Long = 0
    @SerializedName("status")
    @DatabaseField
    var status = ""
    @SerializedName("from")
    @DatabaseField
    var from: Int = 0
    @SerializedName("meetup_user_id")
    @DatabaseField
    var meetupUserId: Int = 0
    @SerializedName("user_image")
    @DatabaseField
    var userImage = ""
    @SerializedName("first_name")
    @DatabaseField
    var fName = ""
    @SerializedName("last_name")
    @DatabaseField
    var lName = ""
    @SerializedName("section_name")
    @DatabaseField
    var sectionName = ""
    /**
     * floorNumber is a String here, while FloorPlans keeps floor_number as an Int, so comparing
     * the two needs a conversion.
     */
    @SerializedName("floor_number")
    @DatabaseField
    var floorNumber = ""
    @SerializedName("floor_name")
    @DatabaseField
    var floorName = ""
}
