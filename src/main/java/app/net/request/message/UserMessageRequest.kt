/*
 * Builds the request that posts a text message to an open or group channel, taking its content
 * from a UserMessageCreateParams. The url is fixed at construction from isOpenChannel and the
 * encoded channel URL. The body is rebuilt as JSON on each access and turned into a RequestBody.
 * Numeric and boolean options are sent only when positive or true.
 */
package app.net.request.message

import api.request.body.ApiEndpoint
import app.chat.sender.User
import app.channel.MessageTypeFilter
import app.emoji.MentionType
import app.emoji.PushTriggerOption
import app.params.UserMessageCreateParams
import app.util.putNonEmptyCollection
import app.util.putNonEmptyString
import app.util.putValue
import app.util.toRequestBody
import app.util.urlEncode
import com.google.gson.JsonObject
import okhttp3.RequestBody
import d.m.a.v.w.inbound.ApiRequest3

internal class UserMessageRequest(
    private val isOpenChannel: Boolean,
    private val channelUrl: String,
    val requestId: String,
    val params: UserMessageCreateParams,
    override val user: User?
) : ApiRequest3 {

    override val url: String =
        if (isOpenChannel) {
            ApiEndpoint.OPENCHANNELS_CHANNELURL_MESSAGES.publicUrl().format(urlEncode(channelUrl))
        } else {
            ApiEndpoint.GROUPCHANNELS_CHANNELURL_MESSAGES.publicUrl().format(urlEncode(channelUrl))
        }

    override val body: RequestBody
        get() {
            val jsonObject = JsonObject().apply {
                // The message type always comes from MessageTypeFilter.USER.
                addProperty("message_type", MessageTypeFilter.USER.value)
                putValue("user_id", user?.userId)
                putNonEmptyString("req_id", requestId)
                // Read once into a local so that the check and the put use the same value; 0 means
                // no parent, so nothing is sent.
                val parentMessageId = params.parentMessageId
                if (parentMessageId > 0) {
                    putValue("parent_message_id", parentMessageId)
                }
                // The message text goes in through addProperty rather than the put helpers.
                addProperty("message", params.message)
                putValue("data", params.data)
                putValue("custom_type", params.customType)
                // mentionType is read without a safe call, so the params must supply a non-null
                // value here.
                putValue("mention_type", params.mentionType.value)
                putValue("mentioned_message_template", params.mentionedMessageTemplate)
                // User ids are sent only for USERS; any other mention type sends no ids, even when
                // mentionedUserIds is set.
                when (params.mentionType) {
                    MentionType.USERS -> putNonEmptyCollection("mentioned_user_ids", params.mentionedUserIds)
                    else -> {}
                }
                // Only SUPPRESS writes push_option; any other delivery option adds no key.
                if (params.pushNotificationDeliveryOption == PushTriggerOption.SUPPRESS) {
                    putValue("push_option", "suppress")
                }
                // Each meta array is turned into a JSON object in list order.
                putValue("sorted_metaarray", params.metaArrays?.map { it.toJsonObject() })
                putValue("target_langs", params.translationTargetLanguages)
                putValue("apple_critical_alert_options", params.appleCriticalAlertOptions)
                // False is never written; the key appears only as true.
                if (params.replyToChannel) {
                    putValue("reply_to_channel", params.replyToChannel)
                }
                putValue("poll_id", params.pollId)
            }
            return jsonObject.toRequestBody()
        }
}
