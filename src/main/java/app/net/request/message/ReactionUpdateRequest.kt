/*
 * Builds the reaction request for a message, using the same reactions endpoint as
 * ReactionCreateRequest but also putting the message id and a timestamp in the JSON body.
 */
package app.net.request.message

import api.request.body.ApiEndpoint
import app.chat.sender.User
import com.google.gson.JsonObject
import d.m.a.v.w.inbound.ChannelScopedRequest
import app.util.putValue
import app.util.toRequestBody
import app.util.urlEncode

internal class ReactionUpdateRequest(
    open: Boolean,
    channelUrl: String,
    val messageId: Long,
    val reaction: String?,
    override val user: User?
) : ChannelScopedRequest {

    override val url = when (open) {
        true -> ApiEndpoint.OPENCHANNELS_CHANNELURL_MESSAGES_MESSAGEID_REACTIONS.publicUrl().format(urlEncode(channelUrl), messageId)
        false -> ApiEndpoint.GROUPCHANNELS_CHANNELURL_MESSAGES_MESSAGEID_REACTIONS.publicUrl().format(urlEncode(channelUrl), messageId)
    }

    override val body get() = JsonObject().apply {
        putValue("user_id", user?.userId)
        putValue("msg_id", messageId)
        putValue("reaction", reaction)
        // Taken from the device clock in milliseconds at each read of body, so two reads can give
        // different values.
        putValue("updated_at", System.currentTimeMillis())
    }.toRequestBody()
}
