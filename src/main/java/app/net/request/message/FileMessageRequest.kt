/*
 * Builds the request that posts a file message, already uploaded and identified by fileUrl, to an
 * open or group channel. The url is fixed at construction. The body getter builds a new JsonObject
 * from the constructor values on each access and turns it into a RequestBody with toRequestBody.
 * Numeric and boolean options are added only when positive or true, so parentMessageId 0 or
 * requireAuth false leave those keys out.
 */
package app.net.request.message

import api.request.body.ApiEndpoint
import app.chat.sender.User
import app.channel.MessageTypeFilter
import app.emoji.AppleCriticalAlertOptions
import app.emoji.MentionType
import app.emoji.MessageMetaArray
import app.emoji.PushTriggerOption
import app.util.putNonEmptyCollection
import app.util.putNonEmptyString
import app.util.putValue
import app.util.toRequestBody
import app.util.urlEncode
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import okhttp3.RequestBody
import d.m.a.v.w.inbound.ApiRequest3

internal class FileMessageRequest(
    private val isOpenChannel: Boolean,
    val requestId: String,
    val parentMessageId: Long,
    private val channelUrl: String,
    val fileUrl: String,
    val fileName: String?,
    val fileSize: Int,
    val fileType: String?,
    val customType: String?,
    val data: String?,
    val thumbnails: String?,
    val requireAuth: Boolean,
    val mentionType: MentionType?,
    val mentionedUserIds: List<String>?,
    val pushOption: PushTriggerOption?,
    val metaArrays: List<MessageMetaArray>?,
    val appleCriticalAlertOptions: AppleCriticalAlertOptions?,
    val replyToChannel: Boolean,
    override val user: User?
) : ApiRequest3 {

    /**
     * Computed once when the object is built: isOpenChannel picks the endpoint template, and the
     * channel URL is URL-encoded before format fills it in.
     */
    override val url: String =
        if (isOpenChannel) {
            ApiEndpoint.OPENCHANNELS_CHANNELURL_MESSAGES.publicUrl().format(urlEncode(channelUrl))
        } else {
            ApiEndpoint.GROUPCHANNELS_CHANNELURL_MESSAGES.publicUrl().format(urlEncode(channelUrl))
        }

    override val body: RequestBody
        get() {
            val jsonObject = JsonObject().apply {
                // The message type always comes from MessageTypeFilter.FILE, whatever the other
                // fields hold.
                addProperty("message_type", MessageTypeFilter.FILE.value)
                putValue("user_id", user?.userId)
                putNonEmptyString("req_id", requestId)
                // Only a positive id marks a reply: 0L or -1L leaves parent_message_id out, and
                // 42L sends it.
                if (parentMessageId > 0L) {
                    putValue("parent_message_id", parentMessageId)
                }
                // The file URL goes in through addProperty, not through the put helpers used for
                // the optional fields.
                addProperty("url", fileUrl)
                putValue("file_name", fileName)
                // A size of 0 or less sends no file_size key.
                if (fileSize > 0) {
                    putValue("file_size", fileSize)
                }
                putValue("file_type", fileType)
                putValue("custom_type", customType)
                putValue("data", data)
                // The thumbnails string is passed through JsonParser.parseString before being put, not sent as is.
                putValue("thumbnails", thumbnails?.let { JsonParser.parseString(it) })
                // False is never sent; the key appears only as true.
                if (requireAuth) {
                    putValue("require_auth", requireAuth)
                }
                putValue("mention_type", mentionType?.value)
                if (mentionType == MentionType.USERS) {
                    putNonEmptyCollection("mentioned_user_ids", mentionedUserIds)
                }
                putValue("mentioned_user_ids", mentionedUserIds)
                // Only SUPPRESS writes push_option; any other option or null adds nothing.
                if (pushOption == PushTriggerOption.SUPPRESS) {
                    putValue("push_option", "suppress")
                }
                // Each meta array becomes its own JSON object through toJsonObject, in list order.
                putValue("sorted_metaarray", metaArrays?.map { it.toJsonObject() })
                putValue("apple_critical_alert_options", appleCriticalAlertOptions)
                // As with require_auth, this key appears only as true.
                if (replyToChannel) {
                    putValue("reply_to_channel", replyToChannel)
                }
            }
            return jsonObject.toRequestBody()
        }
}
