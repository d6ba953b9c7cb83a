package app.chat.command

import com.google.gson.JsonObject
import d.m.a.v.w.inbound.CommandType

/**
 * 최근 메시지 읽음 상태 변경 Command 객체
 * @param channelUrl 채널 URL
 */
class MarkAsReadCommand(
    val channelUrl: String
) : ChannelCommand(CommandType.READ) {

    /**
     * No message id is sent. The channel URL alone identifies what to mark as read.
     */
    override fun toJsonObject(): JsonObject {
        val json = JsonObject()
        json.addProperty("channel_url", channelUrl)
        return json
    }
}
