package app.chat.command

import d.m.a.v.w.inbound.CommandType
import com.google.gson.JsonObject

/**
 * Acknowledges msgId in channelUrl. Like every non-LOGIN command, it has ackEnabled set to true.
 */
class MessageAckCommand(
    val channelUrl: String,
    val msgId: Long
) : ChannelCommand(CommandType.MESSAGE_ACK) {
    override fun toJsonObject(): JsonObject {
        return JsonObject().apply {
            addProperty("channel_url", channelUrl)
            addProperty("msg_id", msgId)
        }
    }
}
