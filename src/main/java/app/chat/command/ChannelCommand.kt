/*
 * Base for outgoing commands: a subclass supplies toJsonObject, and toPacket joins the command
 * prefix, that JSON with req_id added, and a trailing newline. The request id is fixed when the
 * command is built.
 */
package app.chat.command

import app.util.CallbackUtils
import app.util.toJsonString
import d.m.a.v.w.inbound.OutgoingCommand
import d.m.a.v.w.inbound.CommandType
import com.google.gson.JsonObject

abstract class ChannelCommand(
    override val commandType: CommandType,
    requestId: String? = null
) : OutgoingCommand {

    val isAckEnabled = when (commandType) {
        CommandType.LOGIN -> false
        else -> true
    }

    /**
     * A passed id is kept even when empty, and then hasRequestId returns false. With no id passed,
     * one is generated only for ack-required or ERROR types.
     */
    override val requestId = requestId ?: if (commandType.isAckRequired || commandType == CommandType.ERROR) {
        CallbackUtils.newRequestId()
    } else {
        ""
    }

    abstract fun toJsonObject(): JsonObject

    override fun toPacket(): String {
        return "${commandType.command}${buildPayload()}\n"
    }

    fun buildPayload(): String {
        return toJsonObject().apply {
            addProperty("req_id", requestId)
        }.toJsonString()
    }

    override fun hasRequestId(): Boolean {
        return requestId.isNotEmpty()
    }

    override val next: CommandLink?
        get() = null
}
