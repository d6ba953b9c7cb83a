/*
 * Builds the request for one message by id in an open or group channel, formatting the encoded
 * channel URL and the id into the endpoint.
 */
package app.net.request.message

import api.request.body.ApiEndpoint
import com.google.gson.JsonObject
import d.m.a.v.w.inbound.ChannelScopedRequest
import app.util.toRequestBody
import app.util.urlEncode

class MessageGetRequest(
    open: Boolean,
    channelUrl: String,
    messageId: Long,
) : ChannelScopedRequest {

    override var isCurrentUserRequired: Boolean = false
        private set

    override val url = when(open) {
        true -> ApiEndpoint.OPENCHANNELS_CHANNELURL_MESSAGES_MESSAGEID.publicUrl().format(urlEncode(channelUrl), messageId)
        false -> ApiEndpoint.GROUPCHANNELS_CHANNELURL_MESSAGES_MESSAGEID.publicUrl().format(urlEncode(channelUrl), messageId)
    }

    /**
     * Unlike ChannelRequest, a fresh empty JSON body is made on each read.
     */
    override val body get() = JsonObject().toRequestBody()
}
