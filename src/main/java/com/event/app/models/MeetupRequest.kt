/*
 * Wraps a Meetup with its own time value and selected and requested flags, none of which are
 * persisted.
 */
package com.event.app.models

class MeetupRequest {
    var meetup = Meetup()
    var mTime = 0L
    var hasSelected = false
    var hasRequested = false
}
