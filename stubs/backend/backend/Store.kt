// Stand-in for the app's REST backend: the event's data, held in memory, and the rules of each API call.
package backend

import com.google.gson.Gson
import com.google.gson.JsonObject
import java.text.SimpleDateFormat
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap

class Item(var id: Int = 0, var name: String = "")
class Filter(var id: Int = 0, var name: String = "", var items: List<Item> = listOf())
class Floor(var id: Int = 0, var number: Int = 0, var name: String = "", var image: String = "", var sections: List<Item> = listOf())
class Person(
    var id: Int = 0, var email: String = "", var password: String = "", var first: String = "", var last: String = "",
    var type: String = "attendee", var bio: String = "", var mobile: String = "", var dial: String = "", var image: String = "",
    var socialType: String = "", var socialId: String = "", var token: String = "", var device: String = "",
    var leads: MutableList<Int> = mutableListOf(), var needs: MutableList<Int> = mutableListOf(),
    var flight: MutableMap<String, String> = mutableMapOf(), var on: MutableSet<String> = mutableSetOf()
)
class Session(
    var id: Int = 0, var name: String = "", var desc: String = "", var start: String = "", var minutes: Int = 60,
    var floor: String = "", var section: String = "", var speakers: List<Int> = listOf(),
    var attendees: MutableSet<Int> = mutableSetOf(), var time: Long = 0
)
/** A connection request, or a meetup request when it names a section and a time. */
class Req(var id: Int = 0, var from: Int = 0, var to: Int = 0, var status: String = "pending",
          var section: Int = 0, var at: String = "", var time: Long = 0)
class Seed(
    var event: String = "", var industryFilter: Int = 0, var filters: List<Filter> = listOf(),
    var attendees: MutableList<Person> = mutableListOf(), var speakers: List<Person> = listOf(),
    var sessions: List<Session> = listOf(), var floors: List<Floor> = listOf(),
    var connections: MutableList<Req> = mutableListOf(), var meetups: MutableList<Req> = mutableListOf()
)

class Refused(val code: Int, message: String) : Exception(message)

typealias Json = Map<String, Any?>

private val FLIGHT = listOf("arriving_flight_no", "arriving_airline", "arriving_date", "departing_flight_no", "departing_airline", "departing_date")
private val FLAGS = mapOf(
    "is_private" to "is_private", "accept_email" to "is_accept_email", "accept_call" to "is_accept_call", "accept_sms" to "is_accept_sms",
    "connection_request" to "is_notify_connection_request", "upcoming_events" to "is_notify_upcoming_event",
    "auto_update_calendar" to "is_calendar_update"
)

class Store(seedText: String, private val base: String, now: Long = System.currentTimeMillis() / 1000) {
    private val d: Seed = Gson().fromJson(seedText, Seed::class.java)
    val event = d.event
    private val tokens = HashMap<String, Int>()
    private val codes = HashMap<String, String>()
    val images = ConcurrentHashMap<String, ByteArray>()
    private val items = d.filters.flatMap { f -> f.items.map { it.id to (it to f) } }.toMap()

    init {
        val hour = now - now % 3600
        val fmt = SimpleDateFormat("yyyy-MM-dd HH:mm")
        fun time(s: String) = if (s.startsWith("+")) hour + s.drop(1).toLong() * 60 else fmt.parse(s).time / 1000
        d.attendees.filter { it.token.isNotEmpty() }.forEach { tokens[it.token] = it.id }
        d.sessions.forEach { it.time = time(it.start) }
        d.meetups.forEach { it.time = time(it.at) }
        d.connections.forEachIndexed { i, r -> r.id = i + 1 }
        d.meetups.forEachIndexed { i, r -> r.id = i + 1 }
        d.floors.forEach { f -> Store::class.java.getResourceAsStream("/" + f.image)?.use { images[f.image] = it.readBytes() } }
    }

    @Synchronized fun sentCode(mobile: String) = codes[mobile]

    private fun user(token: String?) = tokens[token]?.let { id -> d.attendees.first { it.id == id } }

    /** Answers one call: route is the path after v1/ with the event id as "@", arg what follows it. */
    @Synchronized
    fun handle(route: String, arg: String, p: Map<String, String>, body: JsonObject?, file: Pair<String, ByteArray>?, token: String?): Pair<String, Json?> {
        val caller = user(token)
        fun me() = caller ?: throw Refused(1002, "Please log in again")
        fun need(k: String) = p[k]?.trim()?.takeIf { it.isNotEmpty() } ?: throw Refused(1001, "$k is required")
        fun attendee(id: String) = d.attendees.firstOrNull { it.id.toString() == id } ?: throw Refused(1004, "No such user")
        fun details(u: Person, viewer: Person?) = mapOf("user_details" to userJson(u, viewer))
        return when (route) {
            "register" -> {
                val email = need("email")
                if (byEmail(email) != null) throw Refused(1001, "This email is already registered")
                if (p["mobile"].orEmpty().isNotEmpty() && d.attendees.any { it.mobile == p["mobile"] }) throw Refused(1001, "This mobile number is already registered")
                if (p["password"].isNullOrEmpty() && p["social_id"].isNullOrEmpty()) throw Refused(1001, "password is required")
                val u = Person(d.attendees.maxOf { it.id } + 1, email, p["password"].orEmpty(), p["first_name"].orEmpty(), p["last_name"].orEmpty(),
                    p["type"] ?: "attendee", mobile = p["mobile"].orEmpty(), dial = p["country_dialing_code"].orEmpty(),
                    socialType = p["social_type"].orEmpty(), socialId = p["social_id"].orEmpty())
                d.attendees.add(u)
                "Registered" to signIn(u)
            }
            "login" -> {
                val u = byEmail(need("email"))
                val ok = if (p.containsKey("social_id")) u != null && u.socialId.isNotEmpty() && u.socialId == p["social_id"] && u.socialType == p["social_type"]
                    else u != null && u.password.isNotEmpty() && u.password == p["password"]
                if (!ok) throw Refused(1001, "Invalid email or password")
                "Logged in" to signIn(u!!)
            }
            "logout" -> {
                val u = me()
                tokens.remove(token)
                if (p["device_token"] == u.device) u.device = ""
                "Logged out" to null
            }
            "check_email" -> if (byEmail(need("email")) != null) throw Refused(1001, "This email is already registered") else "Email is available" to null
            "check_mobile_number" -> if (d.attendees.any { it.mobile == need("mobile") }) throw Refused(1001, "This mobile number is already registered") else "Mobile number is available" to null
            "send_sms/get_otp" -> {
                val mobile = need("mobile_number")
                val code = (100000..999999).random().toString()
                codes[mobile] = code
                println("SMS to ${p["country_dialing_code"].orEmpty()}$mobile: your verification code is $code")
                "Code sent" to null
            }
            "send_sms/verify_code" -> {
                val sent = codes[need("mobile_number")]
                if (sent == null || need("code").toIntOrNull() != sent.toInt()) throw Refused(1001, "Invalid verification code")
                "Mobile number verified" to null
            }
            "forget_password" -> {
                val u = byEmail(need("email")) ?: throw Refused(1001, "No account found for this email")
                println("Mail to ${u.email}: password reset link")
                "Password reset instructions have been sent to ${u.email}" to null
            }
            "notification/register_device_token" -> { me().device = p["device_token"].orEmpty(); "Device registered" to null }
            "get_user_details" -> "User details" to details(me(), null)
            "update_user_profile" -> {
                val u = me()
                p["first_name"]?.let { u.first = it }
                p["last_name"]?.let { u.last = it }
                p["bio"]?.let { u.bio = it }
                if (file != null) {
                    u.image = "user${u.id}-${images.size}." + file.first.substringAfterLast('.', "jpg")
                    images[u.image] = file.second
                }
                "Profile updated" to details(u, null)
            }
            "update_user_privacy", "update_user_notification", "update_user_calendar" -> {
                val u = me()
                FLAGS.forEach { (k, flag) -> p[k]?.let { if (it == "1") u.on.add(flag) else u.on.remove(flag) } }
                "Settings updated" to details(u, null)
            }
            "update_user_flight" -> {
                val u = me()
                FLIGHT.forEach { k -> p[k]?.let { u.flight[k] = it } }
                "Flights updated" to details(u, null)
            }
            "get_user_lead_need/@" -> {
                val u = me()
                val ids = when (arg) { "lead" -> u.leads; "need" -> u.needs; else -> throw Refused(1004, "Unknown kind") }
                "Picks" to mapOf("leads_needs" to ids.map { leadNeed(it) })
            }
            "save_lead_need" -> {
                val u = me()
                val lead = body?.has("lead_ids") == true
                val ids = body?.getAsJsonArray(if (lead) "lead_ids" else "need_ids")?.map { it.asInt } ?: throw Refused(1001, "lead_ids or need_ids is required")
                if (ids.any { it !in items }) throw Refused(1001, "Unknown lead or need")
                val picks = if (lead) u.leads else u.needs
                picks.clear(); picks.addAll(ids.distinct())
                "Saved" to null
            }
            "filter/get_filter_list/@" -> "Filters" to mapOf("filters" to d.filters.map { mapOf("id" to it.id, "filter_name" to it.name) })
            "filter/get_leads_or_needs_list/@" -> "Leads and needs" to mapOf("leads_needs" to items.keys.map { leadNeed(it) })
            "speaker/get_speakers/@" -> "Speakers" to mapOf("speakers" to d.speakers.map { speakerJson(it) })
            "schedule/get_schedules" -> {
                val u = me()
                "Schedules" to mapOf("schedules" to d.sessions.map { sessionJson(it, u) })
            }
            "attend_session" -> {
                val u = me()
                val s = d.sessions.firstOrNull { it.id.toString() == need("schedules_id") } ?: throw Refused(1004, "No such session")
                if (need("wants_to_attend") == "1") s.attendees.add(u.id) else s.attendees.remove(u.id)
                val json = sessionJson(s, u)
                (if (u.id in s.attendees) "Attending" else "No longer attending") to
                    mapOf("schedules_id" to s.id, "is_attending" to json["is_attending"], "total_attendees" to json["total_attendees"])
            }
            "connection/get_connection_count/@", "get_notification_count/@" -> "Counts" to mapOf("counts" to counts(me()))
            "connection/get_connected_user_list/@" -> {
                val u = me()
                "Connections" to mapOf("users" to d.connections.filter { it.status != "declined" && (it.from == u.id || it.to == u.id) }
                    .map { userJson(attendee((if (it.from == u.id) it.to else it.from).toString()), u) })
            }
            "connection/send_connection_request/@" -> {
                val u = me()
                val o = attendee(need("receiver_id"))
                if (o.id == u.id) throw Refused(1001, "You cannot connect with yourself")
                if (link(u, o) != null) throw Refused(1001, "A request between you already exists")
                d.connections.add(Req(d.connections.size + 1, u.id, o.id))
                "Request sent" to details(o, u)
            }
            "connection/accept_connection_request/@" -> {
                val u = me()
                val answer = need("response_status")
                if (answer != "accept" && answer != "decline") throw Refused(1001, "response_status must be accept or decline")
                val r = d.connections.firstOrNull { it.from.toString() == need("sender_id") && it.to == u.id && it.status == "pending" }
                    ?: throw Refused(1004, "No pending request from this user")
                r.status = if (answer == "accept") "accepted" else "declined"
                "Request ${r.status}" to details(attendee(r.from.toString()), u) + ("status" to answer)
            }
            "get_connection_list/@" -> {
                val u = me()
                val others = d.attendees.filter { it.id != u.id }
                val list = when (arg) {
                    "suggested" -> others.filter { suggested(u, it) }
                    "industry" -> others.filter { industry(u, it) }
                    "needs" -> others.filter { o -> o.leads.any { it in u.needs } }
                    "search" -> others
                    else -> throw Refused(1004, "Unknown list")
                }
                val q = p["search_string"].orEmpty().trim()
                "Users" to mapOf("users" to list.filter { "${it.first} ${it.last}".contains(q, true) }.map { userJson(it, u) })
            }
            "get_attendee_details/@" -> { val u = me(); "User details" to details(attendee(arg), u) }
            "meetup/get_floor_list/@" -> "Floor plans" to mapOf("floorplans" to d.floors.map { f ->
                mapOf("id" to f.id, "floor_number" to f.number, "floor_name" to f.name, "android_image" to url(f.image),
                    "section" to f.sections.map { mapOf("id" to it.id, "section_name" to it.name) })
            })
            "meetup/get_meetup_list/@" -> {
                val u = me()
                "Meetups" to mapOf("meetups" to d.meetups.filter { it.status != "declined" && (it.from == u.id || it.to == u.id) }
                    .sortedBy { it.time }.map { meetupJson(it, u) })
            }
            "meetup/send_meetup_request/@" -> {
                val u = me()
                val o = attendee(need("receiver_id"))
                val section = need("section_id").toInt()
                val time = need("meetup_time").toLong()
                if (o.id == u.id) throw Refused(1001, "You cannot meet yourself")
                if (d.floors.none { f -> f.sections.any { it.id == section } }) throw Refused(1004, "No such section")
                if (d.meetups.any { m -> m.time == time && m.status != "declined" && listOf(m.from, m.to).any { it == u.id || it == o.id } })
                    throw Refused(1001, "This time slot is already booked")
                val m = Req(d.meetups.size + 1, u.id, o.id, section = section, time = time)
                d.meetups.add(m)
                "Meetup requested" to mapOf("meetup" to meetupJson(m, u))
            }
            "meetup/accept_meetup_request/@" -> {
                val u = me()
                val answer = need("response_status")
                if (answer != "accept" && answer != "decline") throw Refused(1001, "response_status must be accept or decline")
                val m = d.meetups.firstOrNull { it.id.toString() == need("request_id") && it.to == u.id && it.status == "pending" }
                    ?: throw Refused(1004, "No pending meetup request")
                m.status = if (answer == "accept") "accepted" else "declined"
                "Meetup ${m.status}" to mapOf("meetup" to meetupJson(m, u))
            }
            else -> throw Refused(404, "Unknown path")
        }
    }

    private fun byEmail(email: String) = d.attendees.firstOrNull { it.email.equals(email.trim(), true) }

    private fun signIn(u: Person): Json {
        val t = UUID.randomUUID().toString().replace("-", "")
        tokens[t] = u.id
        return mapOf("user_details" to userJson(u, null) + ("token" to t))
    }

    private fun url(name: String) = if (name.isEmpty()) "" else base + "images/" + name

    private fun leadNeed(id: Int): Json {
        val (item, f) = items.getValue(id)
        return mapOf("id" to id, "filter_id" to f.id, "filter_name" to f.name, "leads_and_needs_name" to item.name)
    }

    private fun picks(u: Person) = (u.leads + u.needs).toSet()
    private fun link(a: Person, b: Person) = d.connections.lastOrNull {
        it.status != "declined" && (it.from == a.id && it.to == b.id || it.from == b.id && it.to == a.id)
    }
    private fun suggested(u: Person, o: Person) = o.leads.any { it in u.needs } || o.needs.any { it in u.leads }
    private fun industry(u: Person, o: Person) = picks(u).intersect(picks(o)).any { items.getValue(it).second.id == d.industryFilter }
    private fun flightMatch(u: Person, o: Person) = listOf("arriving_flight_no", "departing_flight_no")
        .any { !u.flight[it].isNullOrEmpty() && u.flight[it].equals(o.flight[it], true) }

    private fun userJson(u: Person, viewer: Person?): Json {
        val m = linkedMapOf<String, Any?>("id" to u.id, "app_users_id" to u.id, "email" to u.email, "first_name" to u.first,
            "last_name" to u.last, "type" to u.type, "bio" to u.bio, "mobile" to u.mobile, "user_image" to url(u.image),
            "social_type" to u.socialType, "leads" to u.leads.map { leadNeed(it) }, "needs" to u.needs.map { leadNeed(it) })
        FLIGHT.forEach { m[it] = u.flight[it].orEmpty() }
        FLAGS.values.forEach { m[it] = it in u.on }
        if (viewer != null && viewer.id != u.id) {
            val r = link(viewer, u)
            m["request_status"] = r?.status.orEmpty()
            m["from"] = r?.from ?: 0
            m["interests"] = picks(viewer).intersect(picks(u)).map { items.getValue(it).first.name }
            m["is_industry_matched"] = industry(viewer, u)
            m["is_flight_matched"] = flightMatch(viewer, u)
        }
        return m
    }

    private fun speakerJson(s: Person): Json = mapOf("id" to s.id, "app_users_id" to 0, "first_name" to s.first, "last_name" to s.last,
        "type" to "speaker", "bio" to s.bio, "speaker_image" to url(s.image))

    private fun sessionJson(s: Session, u: Person): Json = mapOf("id" to s.id, "event_id" to event.toInt(), "schedule_name" to s.name,
        "description" to s.desc, "starting_date" to s.time, "ending_date" to s.time + s.minutes * 60, "created_at" to s.time,
        "floor" to s.floor, "section" to s.section, "total_attendees" to s.attendees.size, "is_attending" to if (u.id in s.attendees) 1 else 0,
        "speakers" to s.speakers.mapNotNull { id -> d.speakers.firstOrNull { it.id == id }?.let { speakerJson(it) } })

    private fun meetupJson(m: Req, u: Person): Json {
        val o = d.attendees.first { it.id == (if (m.from == u.id) m.to else m.from) }
        val f = d.floors.first { f -> f.sections.any { it.id == m.section } }
        return mapOf("id" to m.id, "meetup_time" to m.time, "status" to m.status, "from" to m.from, "meetup_user_id" to o.id,
            "first_name" to o.first, "last_name" to o.last, "user_image" to url(o.image),
            "section_name" to f.sections.first { it.id == m.section }.name, "floor_number" to f.number.toString(), "floor_name" to f.name)
    }

    private fun counts(u: Person): Json {
        val pending = d.connections.count { it.to == u.id && it.status == "pending" }
        return mapOf("connections" to pending, "meetups" to d.meetups.count { it.to == u.id && it.status == "pending" },
            "suggeted" to d.attendees.count { it.id != u.id && suggested(u, it) }, "pending_connections" to pending,
            "connection_made" to d.connections.count { it.status == "accepted" && (it.from == u.id || it.to == u.id) })
    }
}
