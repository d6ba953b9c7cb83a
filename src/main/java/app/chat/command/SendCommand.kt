/*
 * Shared base for message-send commands: each subclass calls buildBaseJson from its toJsonObject
 * and then adds its own keys. Being sealed, it has a closed set of subclasses.
 */
package app.chat.command

import app.util.putNonEmptyCollection
import app.util.putValue
import app.util.toJsonArray
import app.emoji.AppleCriticalAlertOptions
import app.emoji.MentionType
import app.emoji.MessageMetaArray
import app.emoji.PushTriggerOption
import d.m.a.v.w.inbound.CommandType
import com.google.gson.JsonObject

sealed class SendCommand(
    commandType: CommandType,
    requestId: String?,
    val parentMessageId: Long,
    val channelUrl: String,
    val data: String?,
    val customType: String?,
    val mentionType: MentionType?,
    val mentionedUserIds: List<String>?,
    val pushOption: PushTriggerOption?,
    val metaArray: List<MessageMetaArray>?,
    val appleCriticalAlertOptions: AppleCriticalAlertOptions?,
    val replyToChannel: Boolean
) : ChannelCommand(commandType, requestId) {

    fun buildBaseJson(): JsonObject {
        val value = JsonObject()

        // Zero or a negative value means there is no parent, so the key is left out. For example,
        // 0 omits it and 12 writes parent_message_id 12.
        if (parentMessageId > 0) {
            value.putValue("parent_message_id", parentMessageId)
        }

        // These three keys are always written, and addProperty stores a null data or customType as
        // JSON null.
        value.addProperty("channel_url", channelUrl)
        value.addProperty("data", data)
        value.addProperty("custom_type", customType)

        value.putValue("mention_type", mentionType?.value)

        // User ids are sent only for the USERS mention type; any other type drops them even when
        // they are given.
        if (mentionType == MentionType.USERS) {
            value.putNonEmptyCollection("mentioned_user_ids", mentionedUserIds)
        }

        if (!metaArray.isNullOrEmpty()) {
            value.add("metaarray", metaArray.map { it.toJsonObject() }.toJsonArray())
        }

        // Only SUPPRESS is sent, and any other option leaves push_option out.
        if (pushOption == PushTriggerOption.SUPPRESS) {
            value.putValue("push_option", "suppress")
        }

        if (!metaArray.isNullOrEmpty()) {
            value.add("metaarray", metaArray.map { it.toJsonObject() }.toJsonArray())
        }

        if (appleCriticalAlertOptions != null) {
            value.add("apple_critical_alert_options", appleCriticalAlertOptions.toJson())
        }

        // Written only when true.
        if (replyToChannel) {
            value.putValue("reply_to_channel", replyToChannel)
        }

        return value
    }
}
