package app.chat.command

import app.util.putNonEmptyCollection
import app.util.putValue
import app.emoji.AppleCriticalAlertOptions
import app.emoji.MentionType
import app.emoji.MessageMetaArray
import app.emoji.PushTriggerOption
import d.m.a.v.w.inbound.CommandType
import com.google.gson.JsonObject

/**
 * The value of next is returned from getNext so that the caller can chain a further command.
 */
class UserMessageCommand(
    requestId: String?,
    parentMessageId: Long,
    channelUrl: String,
    val message: String,
    data: String?,
    customType: String?,
    mentionType: MentionType?,
    private val mentionedMessageTemplate: String?,
    mentionedUserIds: List<String>?,
    pushOption: PushTriggerOption?,
    metaArray: List<MessageMetaArray>?,
    val targetLangs: List<String>?,
    val silent: Boolean,
    appleCriticalAlertOptions: AppleCriticalAlertOptions?,
    val pollId: Long?,
    replyToChannel: Boolean,
    private val next: CommandLink?
) : SendCommand(
    commandType = CommandType.USER_MESSAGE,
    requestId = requestId,
    parentMessageId = parentMessageId,
    channelUrl = channelUrl,
    data = data,
    customType = customType,
    mentionType = mentionType,
    mentionedUserIds = mentionedUserIds,
    pushOption = pushOption,
    metaArray = metaArray,
    appleCriticalAlertOptions = appleCriticalAlertOptions,
    replyToChannel = replyToChannel
) {
    override fun getNext(): CommandLink? {
        return next
    }

    /**
     * Adds message-specific keys after the shared ones from buildBaseJson.
     */
    override fun toJsonObject(): JsonObject {
        return super.buildBaseJson().apply {
            // message is non-null and always written, even when it is empty.
            addProperty("message", message)
            putNonEmptyCollection("target_langs", targetLangs)
            // silent is written only when true.
            if (silent) {
                putValue("silent", silent)
            }
            // pollId and the mention template are handed to putValue as they are, null included.
            putValue("poll_id", pollId)
            putValue("mentioned_message_template", mentionedMessageTemplate)
        }
    }
}
