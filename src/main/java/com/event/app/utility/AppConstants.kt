package com.event.app.utility

const val API_VERSION = "v1"

/**
 * The trailing slash is required: URLs append API_VERSION directly, giving ".../api/v1/login".
 */
const val  API_END_POINT = "https://eventapp.example/api/";
