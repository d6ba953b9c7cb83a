// Stand-in for the chat service's server, which is not served here: a small in-memory chat server
// on this machine, built on OkHttp's mockwebserver. The WebSocket (the socket URL with its query,
// newline-ended `XXXX{json}` frames) and the REST API (`/v3/...` and the SDK's `/v3/sdk/...`, with
// the Session-Key header) share one port; files it stored are served back under `/files/...`, and
// the analytics routes (`/track`, `/engage`, `/groups`) keep the events that reach them. It answers
// from ChatState, read from a seed file when it starts. Tests and the README's start run it
// in-process: `ChatServer(seed).start(port)`, then `shutdown()`.
package chatserver

import com.google.gson.JsonObject
import com.google.gson.JsonParser
import okhttp3.WebSocket
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest
import java.io.File
import java.net.InetAddress
import java.net.URLDecoder
import java.util.Base64

/** A refusal, answered in the SDK's error form: `{"error": true, "code", "message"}`. */
class ApiError(val code: Int, message: String, val status: Int = 400) : Exception(message) {
    fun toJson() = JsonObject().apply {
        addProperty("error", true)
        addProperty("code", code)
        addProperty("message", message)
    }
}

class ChatServer(private val seed: File = ChatState.DEFAULT_SEED) {
    private val server = MockWebServer()
    private val connections = ArrayList<SocketSession>()
    private val routes = RestRoutes(this)

    lateinit var state: ChatState
        private set

    val port: Int get() = server.port

    /** The host to give the SDK: `ChatClient.main.wsHost`. */
    val wsHost: String get() = "ws://127.0.0.1:$port"

    /** Starts on [port] of 127.0.0.1 (0: any free port) and reads the seed. */
    fun start(port: Int = 0): ChatServer {
        server.dispatcher = object : Dispatcher() {
            override fun dispatch(request: RecordedRequest): MockResponse = this@ChatServer.dispatch(request)
        }
        server.start(InetAddress.getByName("127.0.0.1"), port)
        val baseUrl = "http://127.0.0.1:${server.port}"
        state = ChatState(baseUrl).apply { loadSeed(ChatState.readSeed(seed, baseUrl)) }
        return this
    }

    fun shutdown() {
        synchronized(this) { connections.toList() }.forEach { it.close() }
        server.shutdown()
    }

    private fun dispatch(request: RecordedRequest): MockResponse {
        val url = request.requestUrl!!
        val path = url.encodedPath
        return try {
            when {
                request.getHeader("Upgrade").equals("websocket", true) -> socket(request)
                path.startsWith("/v3/") -> {
                    val body = synchronized(this) { routes.answer(request) }
                    MockResponse().setBody(body.toString()).setHeader("Content-Type", "application/json")
                }
                path.startsWith("/files/") -> synchronized(this) { state.files[url.pathSegments[1]] }
                    ?.let { MockResponse().setBody(okio.Buffer().write(it.bytes)).setHeader("Content-Type", it.type) }
                    ?: MockResponse().setResponseCode(404)
                path == "/" -> MockResponse().setBody("{}")
                path.startsWith("/track") || path.startsWith("/engage") || path.startsWith("/groups") -> analytics(request)
                else -> MockResponse().setResponseCode(404)
            }
        } catch (e: ApiError) {
            MockResponse().setResponseCode(e.status).setBody(e.toJson().toString()).setHeader("Content-Type", "application/json")
        } catch (e: RuntimeException) {
            val error = ApiError(400100, "Malformed request: $e", 400)
            MockResponse().setResponseCode(error.status).setBody(error.toJson().toString()).setHeader("Content-Type", "application/json")
        }
    }

    /**
     * The socket: the login comes from the URL's user_id and access_token, or its session key
     * (`key`). A user it does not know is created at the first login; a wrong token or an unknown
     * key is refused with an error LOGI.
     */
    private fun socket(request: RecordedRequest): MockResponse {
        val url = request.requestUrl!!
        val login: Result<String> = synchronized(this) {
            runCatching {
                val key = url.queryParameter("key")
                if (key != null) {
                    state.sessions[key] ?: throw ApiError(400309, "Invalid session key.")
                } else {
                    val userId = url.queryParameter("user_id")?.takeIf { it.isNotEmpty() }
                        ?: throw ApiError(400100, "user_id is missing.")
                    val token = url.queryParameter("access_token")
                    val known = state.users[userId]
                    if (known?.accessToken != null && known.accessToken != token) throw ApiError(400302, "Invalid access token.")
                    state.user(userId).also { if (it.accessToken == null && !token.isNullOrEmpty()) it.accessToken = token }.id
                }
            }.onSuccess { state.user(it).userAgent = url.queryParameter("SB-User-Agent") ?: "" }
        }
        return MockResponse().withWebSocketUpgrade(SocketSession(this, login))
    }

    /** The LOGI frame of a successful login: the user, a new session key and the connection settings. */
    internal fun loggedIn(session: SocketSession, userId: String): JsonObject = synchronized(this) {
        connections.add(session)
        state.lastLogin = userId
        val user = state.user(userId)
        user.online = true
        user.toJson().apply {
            addProperty("key", state.newSession(userId))
            addProperty("ping_interval", 15)
            addProperty("pong_timeout", 5)
            addProperty("login_ts", state.now())
            addProperty("file_upload_size_limit", 25L * 1024 * 1024)
            add("application_attributes", state.applicationAttributes.toJsonArray())
            add("premium_feature_list", listOf<String>().toJsonArray())
            addProperty("emoji_hash", state.emojiHash)
        }
    }

    internal fun closed(session: SocketSession) = synchronized(this) {
        connections.remove(session)
        val userId = session.userId ?: return@synchronized
        if (connections.none { it.userId == userId }) state.users[userId]?.apply {
            online = false
            lastSeenAt = state.now()
        }
    }

    /** Drops the sockets of [userId], as when the service closes a connection; the login stays valid. */
    fun drop(userId: String) = synchronized(this) { connections.filter { it.userId == userId } }.forEach { it.close() }

    /** Sends [frame] to every connection of the users in [userIds], but not to [except]. */
    internal fun sendTo(userIds: Collection<String>, type: String, payload: JsonObject, except: SocketSession? = null) {
        val frame = "$type$payload\n"
        connections.filter { it !== except && it.userId in userIds }.forEach { it.send(frame) }
    }

    /** Who hears of what happens in [channel]: its joined members, or an open channel's participants. */
    internal fun audience(channel: Channel): Collection<String> =
        if (channel.isOpen) channel.participants else channel.members.values.filter { it.state == "joined" }.map { it.userId }

    /** A SYEV of category [cat] to the channel's audience (and [extra] users), with [data]. */
    internal fun systemEvent(channel: Channel, cat: Int, data: JsonObject?, extra: Collection<String> = emptyList(), except: SocketSession? = null) {
        val ts = state.now()
        channel.updatedAt = ts
        val payload = JsonObject().apply {
            addProperty("cat", cat)
            addProperty("channel_url", channel.url)
            addProperty("channel_type", channel.channelType)
            addProperty("ts", ts)
            data?.let { add("data", it) }
        }
        sendTo(audience(channel) + extra, "SYEV", payload, except)
    }

    /** The Session-Key's user; a request without one is taken to come from the latest socket login. */
    internal fun caller(request: RecordedRequest): String? {
        val key = request.getHeader("Session-Key") ?: return state.lastLogin
        return state.sessions[key] ?: throw ApiError(400309, "Invalid session key.", 401)
    }

    private fun analytics(request: RecordedRequest): MockResponse {
        val form = formFields(request.body.readUtf8()) + request.requestUrl!!.let { u -> u.queryParameterNames.associateWith { u.queryParameter(it) ?: "" } }
        val data = form["data"] ?: ""
        // The data is the JSON of the events, or (older clients) its base64.
        val json = runCatching { JsonParser.parseString(data) }.getOrNull()?.takeIf { it.isJsonArray || it.isJsonObject }
            ?: JsonParser.parseString(String(Base64.getDecoder().decode(data)))
        val events = if (json.isJsonArray) json.asJsonArray.map { it.asJsonObject } else listOf(json.asJsonObject)
        val route = request.requestUrl!!.pathSegments.first()
        synchronized(this) { events.forEach { state.analytics.add(it.deepCopy().apply { addProperty("route", route) }) } }
        return MockResponse().setBody(if (form["verbose"] == "1") "{\"status\":1,\"error\":null}" else "1")
    }

    private fun formFields(body: String): Map<String, String> = body.split("&").filter { "=" in it }.associate {
        URLDecoder.decode(it.substringBefore("="), "UTF-8") to URLDecoder.decode(it.substringAfter("="), "UTF-8")
    }
}
