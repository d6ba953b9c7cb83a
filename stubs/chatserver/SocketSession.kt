// Stand-in for the chat service's server, which is not served here: one WebSocket connection of the
// in-memory chat server (stubs/chatserver). It answers the login with a LOGI frame, then each
// command the SDK sends (MESG, FILE, MEDI, READ, TPST/TPEN, ENTR/EXIT, LOGI, PING) with its
// acknowledgement under the command's req_id, or an EROR under it, and sends the events the command
// causes to the channel's other members in the frames the SDK's CommandParser reads.
package chatserver

import com.google.gson.JsonObject
import com.google.gson.JsonParser
import okhttp3.Response
import okhttp3.WebSocket
import okhttp3.WebSocketListener

/**
 * Each incoming text is split on newlines, and pieces shorter than four characters are dropped. A
 * piece's first four characters pick the command, and the rest is parsed as a JSON object, or
 * taken as an empty one if it does not parse. Every command runs while holding the lock on the
 * ChatServer, so state changes from different sessions happen one at a time. Any ApiError thrown
 * there goes back as EROR with the request's req_id, and any command before a successful login is
 * refused with 400108.
 */
class SocketSession(private val server: ChatServer, private val login: Result<String>) : WebSocketListener() {
    @Volatile
    var userId: String? = null
        private set

    @Volatile
    private var socket: WebSocket? = null

    fun send(frame: String) {
        socket?.send(frame)
    }

    fun close() {
        socket?.close(1001, null)
    }

    override fun onOpen(webSocket: WebSocket, response: Response) {
        socket = webSocket
        login.onSuccess {
            userId = it
            send("LOGI${server.loggedIn(this, it)}\n")
        }.onFailure {
            // The SDK closes the socket once it has read the refusal.
            send("LOGI${(it as ApiError).toJson()}\n")
        }
    }

    override fun onMessage(webSocket: WebSocket, text: String) {
        text.split("\n").filter { it.length >= 4 }.forEach { frame ->
            val payload = runCatching { JsonParser.parseString(frame.substring(4)).asJsonObject }.getOrElse { JsonObject() }
            val reqId = payload.str("req_id")
            try {
                synchronized(server) { handle(frame.take(4), payload) }
            } catch (e: ApiError) {
                send("EROR${e.toJson().apply { reqId?.let { addProperty("req_id", it) } }}\n")
            }
        }
    }

    override fun onClosing(webSocket: WebSocket, code: Int, reason: String) {
        webSocket.close(code, null)
    }

    override fun onClosed(webSocket: WebSocket, code: Int, reason: String) = server.closed(this)

    override fun onFailure(webSocket: WebSocket, t: Throwable, response: Response?) = server.closed(this)

    private fun ack(type: String, payload: JsonObject, request: JsonObject) {
        request.str("req_id")?.let { payload.addProperty("req_id", it) }
        send("$type$payload\n")
    }

    private fun handle(type: String, payload: JsonObject) {
        val state = server.state
        val me = userId ?: throw ApiError(400108, "Not logged in.")
        when (type) {
            "PING" -> send("PONG${JsonObject().apply { addProperty("ts", state.now()) }}\n")
            "MACK" -> Unit
            "LOGI" -> {
                val user = state.user(me)
                val token = payload.str("token")
                if (user.accessToken != null && user.accessToken != token) throw ApiError(400302, "Invalid access token.")
                ack("LOGI", user.toJson().apply { addProperty("key", state.newSession(me)) }, payload)
            }
            "MESG", "FILE" -> {
                val channel = state.channel(payload.str("channel_url"))
                val message = state.postMessage(channel, me, type, payload)
                ack(type, state.messageJson(message), payload)
                server.sendTo(server.audience(channel), type, state.messageJson(message), this)
            }
            "MEDI" -> {
                val channel = state.channel(payload.str("channel_url"))
                val (message, oldValues) = state.updateMessage(channel, me, payload.long("msg_id") ?: 0L, payload)
                val json = state.messageJson(message).apply { add("old_values", oldValues) }
                ack(type, json.deepCopy(), payload)
                server.sendTo(server.audience(channel), type, json, this)
            }
            "READ" -> {
                val channel = state.channel(payload.str("channel_url"))
                val member = channel.member(me) ?: throw ApiError(900020, "Not a member of the channel.")
                member.readTs = state.now()
                val read = JsonObject().apply {
                    addProperty("channel_url", channel.url)
                    addProperty("channel_type", channel.channelType)
                    addProperty("ts", member.readTs)
                    add("user", state.userJson(me))
                }
                ack(type, read.deepCopy(), payload)
                server.sendTo(server.audience(channel), type, read, this)
            }
            "TPST", "TPEN" -> {
                val channel = state.channel(payload.str("channel_url"))
                if (!channel.joined(me)) throw ApiError(900020, "Not a member of the channel.")
                server.systemEvent(channel, if (type == "TPST") 16 else 17, state.userJson(me), except = this)
            }
            "ENTR", "EXIT" -> {
                val channel = state.channel(payload.str("channel_url"))
                if (!channel.isOpen) throw ApiError(400110, "Not an open channel.")
                if (type == "ENTR") {
                    if (channel.bans[me]?.isActive(state.now()) == true) throw ApiError(900100, "Banned from the channel.")
                    channel.participants.add(me)
                } else {
                    channel.participants.remove(me)
                }
                val count = channel.participants.size
                ack(type, JsonObject().apply {
                    addProperty("channel_url", channel.url)
                    addProperty("participant_count", count)
                }, payload)
                val data = state.userJson(me).apply { addProperty("participant_count", count) }
                server.systemEvent(channel, if (type == "ENTR") 1 else 2, data, except = this)
            }
            else -> throw ApiError(400111, "Unknown command $type.")
        }
    }
}
