package com.event.app.utility

const val API_VERSION = "v1"

/**
 * The trailing slash is required: URLs append API_VERSION directly, giving ".../api/v1/login".
 * The JVM system property "event.api.endpoint" points it at another server.
 */
val  API_END_POINT = System.getProperty("event.api.endpoint") ?: "https://eventapp.example/api/";
