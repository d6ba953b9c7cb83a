package app.emoji

import app.channel.ChannelType
import app.chat.core.AppSession
import app.util.getAsOrNull
import com.google.gson.JsonObject

/**
 * The thread of a root message changed: the message it belongs to and its new thread info.
 */
class MessageRequest internal constructor(context: AppSession, json: JsonObject) {
    /**
     * root_message_id is preferred over message_id; with neither, messageId is 0.
     */
    val messageId: Long = json.getAsOrNull<Long>("root_message_id") ?: json.getAsOrNull<Long>("message_id") ?: 0L
    val channelUrl: String = json.getAsOrNull<String>("channel_url") ?: ""
    val channelType: ChannelType = ChannelType.from(json.getAsOrNull<String>("channel_type") ?: "")
    /**
     * threadInfo stays null when thread_info is missing, rather than becoming an empty ThreadInfo.
     */
    val threadInfo: ThreadInfo? = json.getAsOrNull<JsonObject>("thread_info")?.let { ThreadInfo(context, it) }

    override fun toString(): String = "MessageRequest(messageId=$messageId, channelUrl='$channelUrl', threadInfo=$threadInfo)"
}
