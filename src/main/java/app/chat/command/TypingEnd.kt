/*
 * Channel command for typing that has ended; toJsonObject writes channelUrl and time as the
 * properties channel_url and time.
 */
package app.chat.command

import d.m.a.v.w.inbound.CommandType
import com.google.gson.JsonObject

class TypingEnd(val channelUrl: String, val time: Long): ChannelCommand(CommandType.TYPING_END) {
    override fun toJsonObject(): JsonObject {
        return JsonObject().also {
            it.addProperty("channel_url",channelUrl)
            it.addProperty("time",time)
        }
    }
}
