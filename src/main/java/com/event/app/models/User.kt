/*
 * Defines the user record that Gson reads from and writes to JSON and that ORMLite stores in the
 * User table. Properties marked @DatabaseField become columns. The rest, such as linkedId,
 * social_type, password, name, lead, need and interest, live only in memory and JSON, so they hold
 * their defaults when a row is read back from the table. Properties without @SerializedName, such
 * as bio and isLocation, use their Kotlin name as the JSON key. Being Serializable lets a whole
 * User be passed wherever Java serialization is used.
 */
package com.event.app.models

import com.google.gson.annotations.SerializedName
import com.j256.ormlite.field.DatabaseField
import com.j256.ormlite.table.DatabaseTable
import java.io.Serializable

@DatabaseTable(tableName = "User")
class User : Serializable
{
    // Primary key taken from the JSON or set by the caller rather than generated by ORMLite, so
    // two objects with the same id refer to the same row.
    @SerializedName("id")
    @DatabaseField(id = true)
    var id: Int = 0

    @SerializedName("token")
    @DatabaseField
    var token: String = ""

    @DatabaseField
    var bio: String = ""
    @SerializedName("arriving_flight_no")
    @DatabaseField
    var arrivingFlightNo: String=""

    @SerializedName("departing_flight_no")
    @DatabaseField
    var departingFlightNo: String = ""

    @SerializedName("arriving_airline")
    @DatabaseField
    var arrivingAirline: String = ""

    @SerializedName("departing_airline")
    @DatabaseField
    var departingAirline: String = ""

    @SerializedName("arriving_date")
    @DatabaseField
    var arrivingDate: String =""

    @SerializedName("departing_date")
    @DatabaseField
    var departingDate: String = ""

    @SerializedName("user_image")
    @DatabaseField
    var userImage: String = ""

    @SerializedName("speaker_image")
    @DatabaseField
    var speakerImage: String = ""

    @SerializedName("type")
    @DatabaseField
    var type: String = ""

    @SerializedName("email")
    @DatabaseField
    var email: String = ""

    @SerializedName("linkedId")
    var linkedId: String = ""

    @SerializedName("social_type")
    var social_type: String = ""

    @SerializedName("first_name")
    @DatabaseField
    var fname: String = ""

    @SerializedName("last_name")
    @DatabaseField
    var lname: String = ""

    @DatabaseField
    var isLocation: Boolean = false

    @SerializedName("mobile")
    @DatabaseField
    var phoneNumber: String = ""

    @SerializedName("is_industry_matched")
    @DatabaseField
    var isWorkPlace = false

    var isHeader = false

    @SerializedName("is_calendar_update")
    @DatabaseField
    var isAutoUpdatedCalender = false

    @SerializedName("is_flight_matched")
    @DatabaseField
    var isFlight = false

    @SerializedName("is_private")
    @DatabaseField
    var isPrivate: Boolean= false

    @SerializedName("is_accept_sms")
    @DatabaseField
    var isAcceptSMS = false

    @SerializedName("is_accept_call")
    @DatabaseField
    var isAcceptCall = false

    @SerializedName("is_accept_email")
    @DatabaseField
    var isAcceptEmail = false

    @SerializedName("is_notify_connection_request")
    @DatabaseField
    var isNotifyConnectionRequest = false

    @SerializedName("is_notify_upcoming_event")
    @DatabaseField
    var isNotifyUpcomingEvent = false

    // Separate integer from id; like every Int here, it stays 0 when its key is absent from the
    // JSON.
    @SerializedName("app_users_id")
    @DatabaseField
    var appUserId: Int=0

    @SerializedName("from")
    @DatabaseField
    var from: Int=0

    var name: String = ""
    // These lists start empty, but Gson can set them to null when the JSON holds an explicit null
    // for the key.
    @SerializedName("leads")
    var lead: List<LeadNeed> = ArrayList()
    @SerializedName("needs")
    var need: List<LeadNeed> = ArrayList()
    @SerializedName("interests")
    var interest: List<String> = ArrayList()
    @SerializedName("request_status")
    var status: String = ""
    @SerializedName("password")
    var password: String = ""
    var diallingCode: String = ""
}
