/*
 * Builds the request that adds a reaction to a message in an open or group channel, with the
 * user's id and the reaction in a JSON body that is rebuilt on each read.
 */
package app.net.request.message

import api.request.body.ApiEndpoint
import app.chat.sender.User
import com.google.gson.JsonObject
import d.m.a.v.w.inbound.ApiRequest3
import app.util.putValue
import app.util.toRequestBody
import app.util.urlEncode

internal class ReactionCreateRequest(
    open: Boolean,
    channelUrl: String,
    messageId: Long,
    val reaction: String?,
    override val user: User?
) : ApiRequest3 {
    override val url = when (open) {
        true -> ApiEndpoint.OPENCHANNELS_CHANNELURL_MESSAGES_MESSAGEID_REACTIONS.publicUrl().format(urlEncode(channelUrl), messageId)
        false -> ApiEndpoint.GROUPCHANNELS_CHANNELURL_MESSAGES_MESSAGEID_REACTIONS.publicUrl().format(urlEncode(channelUrl), messageId)
    }

    override val body get() = JsonObject().apply {
        // user_id comes from the optional user, so a null user passes a null id to putValue.
        putValue("user_id", user?.userId)
        putValue("reaction", reaction)
    }.toRequestBody()
}
