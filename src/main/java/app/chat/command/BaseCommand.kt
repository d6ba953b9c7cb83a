package app.chat.command

import app.util.getAsOrNull
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import d.m.a.v.w.inbound.Command
import d.m.a.v.w.inbound.CommandType

/**
 * A command received from the socket: its type and the JSON payload that followed the four-letter
 * code. [reqId] is the `req_id` the server echoes for an acked request; [requestId] is the
 * `request_id` of the message the command carries.
 */
open class BaseCommand(
    val commandType: CommandType,
    val payload: String,
    val isSilent: Boolean = false
) : Command {
    /**
     * The payload must be a JSON object; Gson throws while building a command whose payload is
     * malformed or not an object.
     */
    val json: JsonObject = JsonParser.parseString(payload).asJsonObject

    /**
     * An empty `req_id` is stored as null, the same as an absent one.
     */
    var reqId: String? = json.getAsOrNull<String>("req_id")?.takeIf { it.isNotEmpty() }
        private set

    /**
     * A missing `request_id` becomes "", never null.
     */
    val requestId: String = json.getAsOrNull<String>("request_id") ?: ""

    /**
     * Commands about one channel's messages or events; the channel is resolved before they are
     * handled.
     */
    open val isMessageCommand: Boolean
        get() = commandType in MESSAGE_TYPES

    /**
     * The unread counts the server attached to this command, if any.
     */
    val unreadInfo: UnreadInfo? = json.getAsOrNull<JsonObject>("unread_cnt")?.let { UnreadInfo(it) }

    /**
     * Takes the message's request id as the ack id, for an ack that was matched by it.
     */
    fun syncRequestId() {
        // reqId can become "" here when the message carried no `request_id`.
        reqId = requestId
    }

    override fun toString(): String = "${javaClass.simpleName}(commandType=$commandType, payload=$payload)"

    private companion object {
        val MESSAGE_TYPES = setOf(
            CommandType.USER_MESSAGE, CommandType.FILE_MESSAGE, CommandType.ADMIN_MESSAGE,
            CommandType.BROADCAST_MESSAGE, CommandType.UPDATE_USER_MESSAGE,
            CommandType.UPDATE_FILE_MESSAGE, CommandType.UPDATE_ADMIN_MESSAGE,
            CommandType.DELETE_MESSAGE, CommandType.REACTION, CommandType.THREADS,
            CommandType.READ, CommandType.DELIVERY, CommandType.SYSTEM_EVENT
        )
    }
}
