package com.event.app.utility

// Logging is currently a no-op.
class AppLogger {

    /**
     * Every overload discards its arguments, including exceptions passed to error.
     */
    fun log(info: String) {
    }

    fun log(info: String, ex: Exception) {
    }

    fun error(info: String, ex: Exception) {
    }

}
