package app.chat.command

import app.util.CallbackUtils
import app.util.toJsonString
import d.m.a.v.w.inbound.Command
import d.m.a.v.w.inbound.CommandType
import com.google.gson.JsonObject

abstract class ChannelCommand(
    private val commandType: CommandType,
    requestId: String? = null
) : Command {

    /**
     * Only LOGIN turns acks off; every other type defaults to enabled.
     */
    val ackEnabled = when (commandType) {
        CommandType.LOGIN -> false
        else -> true
    }

    /**
     * A caller-given id wins. Otherwise an id is generated for ack-required or ERROR types, and
     * the rest get an empty id, which makes hasRequestId false.
     */
    private val requestId = requestId ?: if (commandType.isAckRequired || commandType == CommandType.ERROR) {
        CallbackUtils.newRequestId()
    } else {
        ""
    }

    override fun getCommandType(): CommandType {
        return commandType
    }

    abstract fun toJsonObject(): JsonObject

    override fun toPacket(): String {
        // The packet is the command prefix, then the payload, then a newline terminator.
        return "${commandType.command}${buildPayload()}\n"
    }

    fun buildPayload(): String {
        return toJsonObject().apply {
            addProperty("req_id", requestId)
        }.toJsonString()
    }

    override fun getRequestId(): String? {
        return requestId
    }

    override fun hasRequestId(): Boolean {
        return requestId.isNotEmpty()
    }

    override fun getNext(): CommandLink? {
        return null
    }
}
