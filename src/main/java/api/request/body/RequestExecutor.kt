/*
 * Turns a relative path and an HTTP verb into an OkHttp request, runs it synchronously and parses
 * the body. The request carries the standard headers, the session key when one is needed, and the
 * caller's headers. The four verb methods all go through execute. execute keeps the started call
 * so that cancel can abort it from another thread.
 */
package api.request.body

import app.chat.core.AppSession
import app.error.ChatException
import app.error.MalformedDataException
import app.error.ServerUnreachableException
import app.log.LogTag
import app.log.Logger
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import d.m.a.v.w.inbound.ApiRequest
import okhttp3.Call
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody
import java.io.IOException

/**
 * Runs one API request on [client] against [baseUrl] and turns the reply into its JSON object; an
 * error reply (`{"error": true, "message", "code"}`) or a failed call is thrown as a ChatException.
 */
internal class RequestExecutor(
    private val request: ApiRequest,
    private val context: AppSession,
    private val client: OkHttpClient,
    private val baseUrl: String,
    private val customHeader: Map<String, String>,
    private val isSessionKeyRequired: Boolean,
    private val sessionKey: String?
) {
    /**
     * Set by execute and read by cancel, which may run on another thread, so volatile makes the
     * latest call visible there. Before the first request it is null, and cancel then does
     * nothing.
     */
    @Volatile
    private var call: Call? = null

    @Throws(ChatException::class)
    fun get(url: String): JsonObject = execute(url, "GET", null)

    @Throws(ChatException::class)
    fun post(url: String, body: RequestBody): JsonObject = execute(url, "POST", body)

    @Throws(ChatException::class)
    fun put(url: String, body: RequestBody): JsonObject = execute(url, "PUT", body)

    @Throws(ChatException::class)
    fun delete(url: String, body: RequestBody): JsonObject = execute(url, "DELETE", body)

    fun cancel() {
        call?.cancel()
    }

    private fun execute(url: String, method: String, body: RequestBody?): JsonObject {
        // Trimming the base's trailing slashes leaves a single slash when a base ending in "/"
        // meets a path such as "/v3/users".
        val builder = Request.Builder()
            .url(baseUrl.trimEnd('/') + url)
            .method(method, body)
            .header("Accept", "application/json")
            .header("User-Agent", "Jand/${context.sdkVersion}")
            .header("SB-User-Agent", context.buildUserAgent())
            .header("Request-Sent-Timestamp", System.currentTimeMillis().toString())
        if (isSessionKeyRequired && sessionKey != null) builder.header("Session-Key", sessionKey)
        // Custom headers are added last, and header() replaces an earlier value of the same name,
        // so a custom header overrides a standard one.
        customHeader.forEach { (name, value) -> builder.header(name, value) }
        Logger.dev(LogTag.API, "$method $url")

        val text = try {
            client.newCall(builder.build()).also { call = it }.execute().use { it.body?.string().orEmpty() }
        } catch (e: IOException) {
            // A call aborted through cancel also ends here, because OkHttp reports cancellation as
            // an IOException.
            throw ServerUnreachableException("${request.url}: ${e.message}", e)
        }
        val json = try {
            JsonParser.parseString(text).asJsonObject
        } catch (e: Exception) {
            throw MalformedDataException("Response of ${request.url}: $text", e)
        }
        // The HTTP status is not checked here: only a true error field fails the call, and the
        // code falls back to 0 when it is absent.
        if (json.has("error") && json.get("error").asBoolean) {
            throw ChatException(json.get("message")?.asString, json.get("code")?.asInt ?: 0)
        }
        return json
    }
}
