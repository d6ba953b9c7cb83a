/*
 * Builds the shared JSON body for message update commands: channel URL, message ID, the update
 * fields taken from params, and an optional metaarray block. Each subclass supplies params as an
 * override, calls buildBaseJson, and adds its own fields to the returned object.
 */
package app.chat.command

import app.emoji.MentionType
import app.emoji.MessageMetaArray
import app.params.MessageUpdateParams
import app.util.putNonEmptyCollection
import app.util.putValue
import app.util.toJsonArray
import com.google.gson.JsonObject
import d.m.a.v.w.inbound.CommandType

/**
 * 채널 내 메시지 업데이트에 사용되는 Command 객체
 */
sealed class UpdateCommand(
    type: CommandType,
    val channelUrl: String,
    val messageId: Long,
    private val updateParams: MessageUpdateParams?,
    val mentionedUsers: List<MessageMetaArray>,
    val isAddMode: Boolean,
    private val upsert: Boolean?
) : ChannelCommand(type) {

    fun buildBaseJson(): JsonObject {
        val json = JsonObject()
        json.addProperty("channel_url", channelUrl)
        json.addProperty("msg_id", messageId)
        json.putValue("data", params?.data)
        json.putValue("custom_type", params?.customType)
        json.putValue("mention_type", params?.mentionType?.value)
        if (params?.mentionType == MentionType.USERS) {
            // mentionType 이 USERS 인 경우에만 mentionedUserIds 필드 추가.
            json.putNonEmptyCollection("mentioned_user_ids", params?.mentionedUserIds)
        }
        // The metaarray block is left out when mentionedUsers is empty, so isAddMode and upsert
        // then have no effect on the output.
        if (mentionedUsers.isNotEmpty()) {
            val metaArray = JsonObject().also {
                it.add("array", mentionedUsers.map { user -> user.toJsonObject() }.toJsonArray())
                if (isAddMode) it.addProperty("mode", "add") else it.addProperty("mode", "remove")
                // upsert is written only when it is non-null, so a null value leaves the key out.
                upsert?.let { u -> it.addProperty("upsert", u) }
            }
            json.add("metaarray", metaArray)
        }

        return json
    }

    abstract val params: MessageUpdateParams?
}
