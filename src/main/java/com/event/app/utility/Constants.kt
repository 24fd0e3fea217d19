/*
 * Holds app-wide constants: stored-value keys, HTTP header names, numeric request and view-type
 * codes, notification and status strings, a password rule and the server URLs. Each URL is
 * API_END_POINT plus API_VERSION plus a path, and those ending in EVENT_ID tie the request to one
 * fixed event.
 */
package com.event.app.utility

import java.text.SimpleDateFormat

/**
 * hh is the 1-12 hour and no am/pm marker is written, so 13:05 and 01:05 both format as "01:05";
 * one shared instance sits in a reassignable top-level var.
 */
var timeFormat = SimpleDateFormat("hh:mm")

/**
 * Key strings for stored values; renaming one leaves values saved under the old name unreachable.
 */
const val PREF_FILE = "pref"
const val PREF_TOKEN = "token"
const val PREF_DEVICE_TOKEN = "device_token"
const val PREF_ISLOGIN = "isLoggedIn"
const val PREF_ID = "id"
const val PREF_FIRSTNAME = "fName"
const val PREF_LASTNAME = "lName"
const val PREF_EMAIL = "email"
const val PREF_MOBILE = "mobile"

/**
 * HTTP header names match case-insensitively, so the lowercase user-agent acts the same as
 * User-Agent.
 */
const val HEADER_AUTHORIZATION = "Authorization"
const val HEADER_USER_AGENT = "user-agent"

/**
 * Each request code is distinct (1001, 1009 to 1013), so no two can be confused when compared.
 */
const val REQUEST_OF_SETTING = 1001
const val PERMISSIONS_REQUEST_CAMERA = 1009
const val PERMISSIONS_REQUEST_GALLERY = 1010
const val REQUEST_TAKE_PHOTO = 1011
const val REQUEST_PICK_PHOTO = 1012
const val REQUEST_LINKEDIN_LOGIN = 1013

const val RESPONSE_SUCCESS = 1000

/**
 * View-type codes 0 to 4; each value must stay unique to tell item kinds apart.
 */
const val ITEM_VIEW = 0
const val ITEM_CANCEL = 1
const val ITEM_CONTINUE = 2
const val ITEM_VIEW_DETAIL = 3
const val ITEM_CHECK = 4

/**
 * A string spliced into the URL paths below, so changing it retargets every URL ending in
 * EVENT_ID.
 */
const val EVENT_ID = "182"

const val NOTIFICATION_MEETUP_REQUEST = "meetup_request"
const val NOTIFICATION_MEETUP_ACCEPT = "meetup_request_accepted"
const val NOTIFICATION_CONNECTION_REQUEST = "connection_request"
const val NOTIFICATION_CONNECTION_ACCEPT = "connection_request_accepted"
const val NOTIFICATION_UPCOMING_EVENT = "upcoming_event"

const val RESPONSE_ACCEPT = "accept"
const val RESPONSE_DECLINE = "decline"
const val STATUS_PENDING = "pending"
const val STATUS_ACCEPTED = "accepted"

/**
 * The lookaheads require one uppercase letter and one digit anywhere, and .{8,} at least 8
 * characters; \$ is Kotlin's escape for the end anchor. "Passw0rd" matches, "password1" fails for
 * lacking a capital.
 */
const val PASSWORD_PATTERN = "^(?=.*?[A-Z])(?=.*?[0-9]).{8,}\$"

//Notification channel information
const val NOTIFICATION_CHANNEL_ONE_ID = "gns_channel_1"

/**
 * The channel's display name is the same string as its id.
 */
const val NOTIFICATION_CHANNEL_NAME_ONE = "gns_channel_1"

/* APIs */
val API_REGISTER_URL = API_END_POINT + API_VERSION + "/register"
/**
 * These top-level vals are computed once, when this file's class initialises, so the
 * event.api.endpoint property must be set before first use; concatenation and string templates
 * build identical URLs.
 */
val API_LOGIN_URL = API_END_POINT + API_VERSION + "/login"
val API_LOGOUT_URL = API_END_POINT + API_VERSION + "/logout"
val API_PROFILE_URL = API_END_POINT + API_VERSION + "/update_user_profile"
val API_PRIVACY_URL = API_END_POINT + API_VERSION + "/update_user_privacy"
val API_VERIFY_EMAIL_URL = API_END_POINT + API_VERSION + "/check_email"
val API_VERIFY_MOBILE_URL = API_END_POINT + API_VERSION + "/check_mobile_number"
val API_SEND_OTP_URL = API_END_POINT + API_VERSION + "/send_sms/get_otp"
val API_VERIFY_URL = API_END_POINT + API_VERSION + "/send_sms/verify_code"
val API_FORGOT_PASSWORD_URL = API_END_POINT + API_VERSION + "/forget_password"
val API_REGISTER_DEVICE_TOKEN_URL = API_END_POINT + API_VERSION + "/notification/register_device_token"
val API_GET_USER_DETAILS_URL = "$API_END_POINT$API_VERSION/get_user_details"
val API_GET_ATTENDEE_URL = "$API_END_POINT$API_VERSION/get_attendee_details/$EVENT_ID"
val API_GET_SCHEDULE_LIST_URL = "$API_END_POINT$API_VERSION/schedule/get_schedules"
val API_GET_NOW_URL = "$API_END_POINT$API_VERSION/connection/get_connection_count/$EVENT_ID"
val API_GET_MEETUP_URL = "$API_END_POINT$API_VERSION/meetup/get_floor_list/$EVENT_ID"
val API_GET_MEETUPLIST_URL = "$API_END_POINT$API_VERSION/meetup/get_meetup_list/$EVENT_ID"
val API_GET_NOTIFICATION_COUNT_URL = "$API_END_POINT$API_VERSION/get_notification_count/$EVENT_ID"
val API_SEND_MEETUP_REQUEST_URL = "$API_END_POINT$API_VERSION/meetup/accept_meetup_request/$EVENT_ID"
val API_MEETUP_REQUEST_URL = "$API_END_POINT$API_VERSION/meetup/send_meetup_request/$EVENT_ID"
val API_ACCEPT_REQUEST_URL = "$API_END_POINT$API_VERSION/connection/accept_connection_request/$EVENT_ID"
val API_SEND_REQUEST_URL = "$API_END_POINT$API_VERSION/connection/send_connection_request/$EVENT_ID"
val API_GET_CONNECTION_URL = "$API_END_POINT$API_VERSION/connection/get_connected_user_list/$EVENT_ID"
val API_SPEAKER_URL = "$API_END_POINT$API_VERSION/speaker/get_speakers/$EVENT_ID"
val API_GET_LEAD_NEED_URL = "$API_END_POINT$API_VERSION/get_user_lead_need/$EVENT_ID"
val API_SAVE_LEAD_NEED_URL = "$API_END_POINT$API_VERSION/save_lead_need"
val API_ATTEND_SESSION_URL = "$API_END_POINT$API_VERSION/attend_session"
val API_GET_LEAD_NEED_LIST_URL = "$API_END_POINT$API_VERSION/filter/get_leads_or_needs_list/$EVENT_ID"
val API_GET_FILTER_LIST_URL = "$API_END_POINT$API_VERSION/filter/get_filter_list/$EVENT_ID"
/**
 * The only URL ending in a slash, so anything appended forms a new path segment after the event
 * id.
 */
val API_GET_NETWORK_TAB_SELECTED_URL = "$API_END_POINT$API_VERSION/get_connection_list/$EVENT_ID/"
val API_UPDATE_NOTIFICATION_URL = "$API_END_POINT$API_VERSION/update_user_notification"
val API_UPDATE_PRIVACY_URL = "$API_END_POINT$API_VERSION/update_user_privacy"
val API_UPADATE_FLIGHT_URL = "$API_END_POINT$API_VERSION/update_user_flight"
val API_UPDATE_CALENDAR_URL = "$API_END_POINT$API_VERSION/update_user_calendar"
