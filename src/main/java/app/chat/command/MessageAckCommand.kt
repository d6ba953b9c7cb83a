package app.chat.command

import d.m.a.v.w.inbound.CommandType
import d.m.a.a0.a.a.a.n_2

/**
 * Acknowledges msgId in channelUrl. Like every non-LOGIN command, it has ackEnabled set to true.
 */
class MessageAckCommand(
    val channelUrl: String,
    val msgId: Long
) : ChannelCommand(CommandType.MESSAGE_ACK) {
    override fun toJsonObject(): n_2 {
        return n_2().apply {
            F("channel_url", channelUrl)
            E("msg_id", msgId)
        }
    }
}
