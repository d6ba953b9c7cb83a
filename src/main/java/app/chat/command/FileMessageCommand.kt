package app.chat.command

import app.util.putValue
import app.emoji.AppleCriticalAlertOptions
import app.emoji.MentionType
import app.emoji.MessageMetaArray
import app.emoji.PushTriggerOption
import d.m.a.v.w.inbound.CommandType
import com.google.gson.JsonObject
import com.google.gson.JsonParser

/**
 * File send command. The value of next is returned from getNext so that the caller can chain a
 * following command.
 */
class FileMessageCommand(
    requestId: String?,
    parentMessageId: Long,
    channelUrl: String,
    private val url: String?,
    private val name: String?,
    private val type: String?,
    private val size: Int,
    data: String?,
    customType: String?,
    private val thumbnails: String?,
    private val requireAuth: Boolean,
    mentionType: MentionType?,
    mentionedUserIds: List<String>?,
    pushOption: PushTriggerOption?,
    metaArray: List<MessageMetaArray>?,
    appleCriticalAlertOptions: AppleCriticalAlertOptions?,
    replyToChannel: Boolean,
    private val next: CommandLink?
) : SendCommand(
    commandType = CommandType.FILE_MESSAGE,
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

    override fun toJsonObject(): JsonObject {
        return buildBaseJson().apply {
            putValue("url", url)
            putValue("name", name)
            putValue("type", type)
            // size is always written, even when it is zero.
            addProperty("size", size)
            // A null thumbnails string leaves the key out; otherwise it goes through JsonParser.parseString before
            // being stored.
            thumbnails?.let {
                add("thumbnails", JsonParser.parseString(it))
            }
            // require_auth appears only when true; false is never sent.
            if (requireAuth) {
                putValue("require_auth", requireAuth)
            }
        }
    }
}
