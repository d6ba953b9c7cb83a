/*
 * Channel command for typing that has started, serialized with the same channel_url and time
 * properties as the typing-end command.
 */
package app.chat.command

import d.m.a.v.w.inbound.CommandType
import com.google.gson.JsonObject

class TypingStart(val channelUrl: String, val time: Long): ChannelCommand(CommandType.TYPING_START) {
    override fun toJsonObject(): JsonObject {
        return JsonObject().also {
            it.addProperty("channel_url",channelUrl)
            it.addProperty("time",time)
        }
    }
}
