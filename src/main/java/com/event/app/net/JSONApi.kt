/*
 * An instance is configured by chained calls and then runs one execute method. withContext must
 * come first, since the client and handler use the context and MessageUtil it sets. The response
 * handler decodes the body with Gson into the parser class and passes the result to the single
 * success listener. Decode failures and HTTP failures both go through fail, and onFinish hides the
 * progress that client() showed.
 */
package com.event.app.net

import android.app.Activity
import com.event.app.utility.MessageUtil
import com.event.app.utility.SharedPreference
import com.google.gson.Gson
import com.loopj.android.http.AsyncHttpClient
import com.loopj.android.http.AsyncHttpResponseHandler
import com.loopj.android.http.RequestParams
import cz.msebera.android.httpclient.Header
import cz.msebera.android.httpclient.entity.StringEntity
import org.json.JSONObject

/**
 * Builds one REST call on loopj's AsyncHttpClient and parses the reply with Gson into the parser
 * class. Network errors are shown through MessageUtil when handleNetworkError is on, and onFail then
 * gets an empty text; otherwise onFail gets the error text. Progress is shown unless turned off.
 */
class JSONApi(private var gPref: SharedPreference) {

    interface OnSuccess<T> {
        fun onSuccess(response: T)
    }

    interface OnFailure {
        fun onFail(error: String)
    }

    /**
     * Both are set only by withContext; an execute call before it throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var context: Activity
    private lateinit var messageUtil: MessageUtil
    private var params: RequestParams? = null
    private var json: JSONObject? = null
    private var parser: Class<*> = Any::class.java
    private var handleNetworkError = false
    private var progress = true
    private val headers = LinkedHashMap<String, String>()
    private var success: OnSuccess<Any>? = null
    private var failure: OnFailure? = null

    fun withContext(context: Activity, gPref: SharedPreference): JSONApi {
        this.context = context
        this.gPref = gPref
        messageUtil = MessageUtil(context)
        return this
    }

    fun requestParams(params: RequestParams): JSONApi {
        this.params = params
        return this
    }

    fun requestParams(json: JSONObject): JSONApi {
        this.json = json
        return this
    }

    fun parser(parser: Class<*>): JSONApi {
        this.parser = parser
        return this
    }

    fun handleNetworkError(handle: Boolean): JSONApi {
        handleNetworkError = handle
        return this
    }

    fun progress(show: Boolean): JSONApi {
        progress = show
        return this
    }

    fun addHeader(name: String, value: String): JSONApi {
        headers[name] = value
        return this
    }

    @Suppress("UNCHECKED_CAST")
    fun <T> onSuccess(listener: OnSuccess<T>): JSONApi {
        // The cast is unchecked, so the listener's type must match the parser class, or the call
        // fails when the parsed object is delivered.
        success = listener as OnSuccess<Any>
        return this
    }

    fun onFailure(listener: OnFailure): JSONApi {
        failure = listener
        return this
    }

    fun executeGet(url: String) {
        client().get(context, url, params, handler())
    }

    fun executePost(url: String) {
        client().post(context, url, params, handler())
    }

    fun executeJsonPost(url: String) {
        // A JSON post ignores params and sends json, or "{}" when none was set, as a UTF-8 body.
        val body = StringEntity((json ?: JSONObject()).toString(), "UTF-8")
        client().post(context, url, body, "application/json", handler())
    }

    private fun client(): AsyncHttpClient {
        val client = AsyncHttpClient()
        for ((name, value) in headers) client.addHeader(name, value)
        // Each execute calls this once, so every progress shown is matched by one hide in
        // onFinish.
        if (progress) messageUtil.showProgressDialog()
        return client
    }

    private fun handler() = object : AsyncHttpResponseHandler() {
        override fun onSuccess(statusCode: Int, headers: Array<out Header>?, responseBody: ByteArray?) {
            val response = try {
                Gson().fromJson(String(responseBody ?: ByteArray(0)), parser)
            } catch (ex: Exception) {
                fail(Exception("Could not read JSON: " + ex.message, ex))
                return
            }
            // Gson returns null for an empty body, so an empty reply goes to fail, not to the
            // success listener.
            if (response == null) fail(Exception("Could not read JSON: empty reply")) else success?.onSuccess(response)
        }

        override fun onFailure(statusCode: Int, headers: Array<out Header>?, responseBody: ByteArray?, error: Throwable?) {
            // A missing Throwable, or one that is not an Exception, is wrapped with its message or
            // with "HTTP <status>", for example "HTTP 500".
            fail(error as? Exception ?: Exception(error?.message ?: "HTTP $statusCode"))
        }

        override fun onFinish() {
            if (progress) messageUtil.hideProgressDialog()
        }
    }

    private fun fail(ex: Exception) {
        if (handleNetworkError) {
            messageUtil.handle(ex)
            failure?.onFail("")
        } else {
            failure?.onFail(messageUtil.getError(ex))
        }
    }
}
