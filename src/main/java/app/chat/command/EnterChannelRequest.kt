/*
 * Builds the enter-channel command, whose JSON body holds only the channel URL under
 * "channel_url".
 */
package app.chat.command

import d.m.a.v.w.inbound.CommandType
import com.google.gson.JsonObject

/**
 * Converts JSON payload to EnterChannelRequest.
 */
class EnterChannelRequest(val channelUrl: String) : ChannelCommand(CommandType.ENTER_CHANNEL) {
    override fun toJsonObject(): JsonObject {
        return JsonObject().apply {
            addProperty("channel_url", channelUrl)
        }
    }
}
