// Stand-in for the app's REST backend: a local HTTP server (NanoHTTPD) on 127.0.0.1 that answers the app's API calls from Store.
package backend

import com.google.gson.Gson
import com.google.gson.JsonParser
import fi.iki.elonen.NanoHTTPD
import java.io.File
import java.net.ServerSocket
import java.net.URLConnection

class BackendServer(port: Int = 0) {
    private val port = if (port == 0) ServerSocket(0).use { it.localPort } else port
    val endpoint = "http://127.0.0.1:${this.port}/api/"
    private val store = Store(BackendServer::class.java.getResourceAsStream("/backend-seed.json")!!.reader().readText(), endpoint)
    private val gson = Gson()
    private val http = object : NanoHTTPD("127.0.0.1", this.port) {
        override fun serve(session: IHTTPSession) = answer(session)
    }

    fun start(): BackendServer { http.start(NanoHTTPD.SOCKET_READ_TIMEOUT, true); return this }
    fun stop() = http.stop()
    fun sentCode(mobile: String): String? = store.sentCode(mobile)

    private fun json(status: NanoHTTPD.Response.Status, reply: Map<String, Any?>) =
        NanoHTTPD.newFixedLengthResponse(status, "application/json; charset=utf-8", gson.toJson(reply))

    @Suppress("DEPRECATION")
    private fun answer(s: NanoHTTPD.IHTTPSession): NanoHTTPD.Response {
        val files = HashMap<String, String>()
        if (s.method == NanoHTTPD.Method.POST) s.parseBody(files)
        if (s.uri.startsWith("/api/images/")) {
            val bytes = store.images[s.uri.substringAfterLast('/')]
                ?: return NanoHTTPD.newFixedLengthResponse(NanoHTTPD.Response.Status.NOT_FOUND, "text/plain", "Not found")
            return NanoHTTPD.newFixedLengthResponse(NanoHTTPD.Response.Status.OK,
                URLConnection.guessContentTypeFromName(s.uri) ?: "image/png", bytes.inputStream(), bytes.size.toLong())
        }
        val segs = s.uri.removePrefix("/api/v1/").trim('/').split('/')
        val i = segs.indexOf(store.event)
        val route = if (i < 0) segs.joinToString("/") else (segs.take(i) + "@").joinToString("/")
        val arg = if (i < 0) "" else segs.drop(i + 1).joinToString("/")
        val body = files["postData"]?.let { JsonParser().parse(it).asJsonObject }
        // NanoHTTPD keeps a multipart part that has a Content-Type (loopj sends text/plain ones) as a file, with no name in parms.
        val params = s.parms.filterValues { it != null }.toMutableMap()
        files.forEach { (k, path) -> if (k != "postData" && s.parms[k] == null) params[k] = File(path).readText() }
        val file = files["user_image"]?.let { path -> s.parms["user_image"]?.let { it to File(path).readBytes() } }
        val token = s.headers["authorization"]?.removePrefix("Bearer ")?.trim()
        return try {
            val (message, results) = store.handle(route, arg, params, body, file, token)
            json(NanoHTTPD.Response.Status.OK, mapOf("status_code" to 1000, "message" to message, "results" to results))
        } catch (e: Refused) {
            json(if (e.code == 404) NanoHTTPD.Response.Status.NOT_FOUND else NanoHTTPD.Response.Status.OK,
                mapOf("status_code" to e.code, "error" to e.message))
        }
    }
}

fun main(args: Array<String>) {
    val server = BackendServer(args.getOrNull(0)?.toInt() ?: 8080).start()
    println("Backend stand-in at ${server.endpoint}")
    Thread.currentThread().join()
}
