package app.chat.command

import app.emoji.MessageMetaArray
import app.params.UserMessageUpdateParams
import app.util.putValue
import com.google.gson.JsonObject
import d.m.a.v.w.inbound.CommandType

/**
 * 메시지 업데이트에 사용되는 Command 객체
 *
 * @param channelUrl 채널 URL
 * @param messageId 메시지 ID
 * @param params [UserMessageUpdateParams] 객체
 * @param mentionedUsers metaarray 로 추가되는 메타 배열 목록
 * @param addMode mentionedUsers의 mode 지정
 * @param upsert upsert 값
 */
class UpdateUserMessageCommand2(
    channelUrl: String,
    messageId: Long,
    override val params: UserMessageUpdateParams?,
    mentionedUsers: List<MessageMetaArray>,
    addMode: Boolean,
    upsert: Boolean?,
) : UpdateCommand(CommandType.UPDATE_USER_MESSAGE, channelUrl, messageId, params, mentionedUsers, addMode, upsert) {

    override fun toJsonObject(): JsonObject {
        // The shared update fields are written first. The message, poll_id and
        // mentioned_message_template fields are then added to that same object.
        return buildBaseJson().also { json ->
            json.putValue("message", params?.message)
            json.putValue("poll_id", params?.pollId)
            json.putValue("mentioned_message_template", params?.mentionedMessageTemplate)
        }
    }
}
