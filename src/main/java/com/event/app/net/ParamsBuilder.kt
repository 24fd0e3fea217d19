/*
 * Builds the request bodies for the app's HTTP API calls. Each method maps plain values or a User
 * or LeadNeed model onto the server's snake_case field names and returns a new loopj
 * RequestParams; the lead/need save is the exception and returns a JSONObject. Integers and longs
 * are sent as decimal strings, and dialing codes get a leading "+". Optional values, the profile
 * image and the search string, are left out when empty. No state is shared between calls, so the
 * methods can be called in any order.
 */
package com.event.app.net

import com.event.app.models.LeadNeed
import com.event.app.models.User
import com.loopj.android.http.RequestParams
import java.io.File
import java.io.FileNotFoundException
import org.json.JSONArray
import org.json.JSONObject
import com.event.app.utility.EVENT_ID

class ParamsBuilder {
    val XML: String = "xml"
    val JSON: String = "json"

    fun getLoginParams(email: String, password: String): RequestParams {
        val params = RequestParams()

        params.put("email", email)
        params.put("password", password)

        return params
    }

    /**
     * Flags go out as decimal strings, so an accept_sms of 0 is sent as "0"; privacy is the first
     * argument but is sent last, as is_private.
     */
    fun getPrivacyParams(privacy: Int, accept_email: Int, accept_call: Int, accept_sms: Int): RequestParams {
        val params = RequestParams()

        params.add("accept_email", "" + accept_email)
        params.add("accept_call", "" + accept_call)
        params.add("accept_sms", "" + accept_sms)
        params.add("is_private", "" + privacy)
        return params
    }

    @Throws(FileNotFoundException::class)
    fun getProfile(fName: String, lName: String, pbio: String, uimage: String): RequestParams {
        val params = RequestParams()

        params.add("first_name", fName)
        params.add("last_name", lName)
        params.add("bio", pbio)

        if (uimage.length != 0) {
            params.put("user_image", File(uimage))
        }

        return params
    }

    fun getCalendarParams(calendar_update: Int): RequestParams {
        val params = RequestParams()

        params.add("auto_update_calendar", "" + calendar_update)

        return params
    }

    fun getNotificationParams(connection_request: Int, upcoming_events: Int): RequestParams {
        val params = RequestParams()

        params.add("connection_request", "" + connection_request)
        params.add("upcoming_events", "" + upcoming_events)

        return params
    }

    /**
     * The social type is fixed to "linkedin" here, while the LinkedIn signup below takes it from
     * the User.
     */
    fun getLinkedInLoginParams(email: String, social_id: String): RequestParams {
        val params = RequestParams()

        params.put("email", email)
        params.put("social_id", social_id)
        params.put("social_type", "linkedin")

        return params
    }

    /**
     * The dialing code gets a "+" prefix, so a diallingCode of "1" is sent as "+1"; event_id comes
     * from the caller, not from the EVENT_ID constant.
     */
    fun getSignupParams(user: User, event_id: String, type: String): RequestParams {
        val params = RequestParams()

        params.add("email", user.email)
        params.add("password", user.password)
        params.add("first_name", user.fname)
        params.add("last_name", user.lname)
        params.add("mobile", user.phoneNumber)
        params.add("country_dialing_code", "+" + user.diallingCode)
        params.add("event_id", event_id)
        params.add("type", type)

        return params
    }

    /**
     * Same fields as the plain signup but without a password, plus social_type and social_id, the
     * latter read from the User's linkedId.
     */
    fun getSignupLinkedInParams(user: User, event_id: String, type: String): RequestParams {
        val params = RequestParams()

        params.add("email", user.email)
        params.add("first_name", user.fname)
        params.add("last_name", user.lname)
        params.add("mobile", user.phoneNumber)
        params.add("country_dialing_code", "+" + user.diallingCode)
        params.add("social_type", user.social_type)
        params.add("social_id", user.linkedId)
        params.add("event_id", event_id)
        params.add("type", type)

        return params
    }

    /**
     * Returns JSON rather than RequestParams, and event_id always comes from the global EVENT_ID.
     * isLead picks the array key, so ids 3 and 7 with isLead false give
     * {"event_id":EVENT_ID,"need_ids":[3,7]}. An empty selection still sends an empty array.
     */
    fun getSaveLeadNeedParams(selectedItems: List<LeadNeed>, isLead: Boolean): JSONObject {
        val jsonParams: JSONObject = JSONObject()

        jsonParams.put("event_id", EVENT_ID)
        val array: JSONArray = JSONArray()
        for (need in selectedItems) {
            array.put(need.id)
        }
        if (isLead) {
            jsonParams.put("lead_ids", array)
        } else {
            jsonParams.put("need_ids", array)
        }
        return jsonParams
    }

    /**
     * The arguments run flight numbers, then dates, then airlines, while the fields are grouped by
     * direction; callers must keep this argument order.
     */
    fun getFlightParameter(arrvingFlightNo: String, departingFlightNo: String, arrvingDate: String, departingDate: String, arrvingAirline: String, departingAirline: String): RequestParams {
        val params = RequestParams()

        params.add("arriving_date", arrvingDate)
        params.add("arriving_airline", arrvingAirline)
        params.add("arriving_flight_no", arrvingFlightNo)
        params.add("departing_date", departingDate)
        params.add("departing_airline", departingAirline)
        params.add("departing_flight_no", departingFlightNo)

        return params
    }

    /**
     * Registering always tags the token with platform "android"; unregistering sends only the
     * token.
     */
    fun getRegisterToken(deviceToken: String): RequestParams {
        val params = RequestParams()

        params.add("platform", "android")
        params.add("device_token", deviceToken)

        return params
    }

    fun getUnregisterToken(deviceToken: String): RequestParams {
        val params = RequestParams()

        params.add("device_token", deviceToken)

        return params
    }

    /**
     * The number and the "+"-prefixed dialing code travel as separate fields, the same split used
     * for signup.
     */
    fun getOTPParams(phoneNumber: String, diallingCode: String): RequestParams {
        val params = RequestParams()

        params.put("mobile_number", phoneNumber)
        params.add("country_dialing_code", "+" + diallingCode)

        return params
    }

    fun getSchedulesParams(eventId: String): RequestParams {
        val params = RequestParams()

        params.add("event_id", eventId)

        return params
    }

    /**
     * The Int code is stored through put, which turns it into its string form.
     */
    fun getVerifyOTPParams(phoneNumber: String, vcode: Int): RequestParams {
        val params = RequestParams()

        params.put("mobile_number", phoneNumber)
        params.put("code", vcode)

        return params
    }

    fun getSendRequestParams(id: Int): RequestParams {
        val params = RequestParams()

        params.add("receiver_id", "" + id)

        return params
    }

    /**
     * Takes status before id, the reverse of getAcceptConnectionRequestParams, and sends the id as
     * request_id.
     */
    fun getSendMeetupParams(status: String, id: Int): RequestParams {
        val params = RequestParams()

        params.add("request_id", "" + id)
        params.add("response_status", status)

        return params
    }

    /**
     * Here the id names the sender of the connection request being answered.
     */
    fun getAcceptConnectionRequestParams(id: Int, responseStatus: String): RequestParams {
        val params = RequestParams()

        params.add("sender_id", "" + id)
        params.add("response_status", responseStatus)

        return params
    }

    /**
     * The session id goes out as schedules_id, and wantsToAttend as a number string.
     */
    fun getAttendSessionParam(eventId: String, id: Int, wantsToAttend: Int): RequestParams {
        val params = RequestParams()

        params.add("event_id", eventId)
        params.add("schedules_id", "" + id)
        params.add("wants_to_attend", "" + wantsToAttend)

        return params
    }

    /**
     * The Long dateTime is sent as its decimal string, with no unit or time zone conversion here.
     */
    fun getMeetupRequest(userId: Int, sectionId: Int, dateTime: Long): RequestParams {
        val params = RequestParams()

        params.add("receiver_id", "" + userId)
        params.add("section_id", "" + sectionId)
        params.add("meetup_time", "" + dateTime)

        return params
    }

    /**
     * Builds the same one-field body as getVerifyEmail.
     */
    fun getForgotPasswordParam(email: String): RequestParams {
        val params = RequestParams()

        params.add("email", email)

        return params
    }

    fun getVerifyEmail(email: String): RequestParams {
        val params = RequestParams()

        params.add("email", email)

        return params
    }

    fun getVerifyMobileParams(phoneNumber: String): RequestParams {
        val params = RequestParams()

        params.add("mobile", phoneNumber)

        return params
    }

    /**
     * An empty search string yields params with no fields, so no search_string is sent at all.
     */
    fun getSuggestedParams(searchString: String): RequestParams {
        val params = RequestParams()

        if (searchString.length != 0) {
            params.add("search_string", searchString)
        }

        return params
    }
}
