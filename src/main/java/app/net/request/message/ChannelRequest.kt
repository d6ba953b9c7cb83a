/*
 * Builds the request for one open or group channel, picking the endpoint from open and
 * URL-encoding the channel URL into it.
 */
package app.net.request.message

import api.request.body.ApiEndpoint
import com.google.gson.JsonObject
import d.m.a.v.w.inbound.ChannelScopedRequest
import app.util.toRequestBody
import app.util.urlEncode

class ChannelRequest(
    open: Boolean,
    channelUrl: String
) : ChannelScopedRequest {

    /**
     * Nothing in this class assigns it, so it stays false.
     */
    override var isCurrentUserRequired: Boolean = false
        private set

    override val url = when (open) {
        true -> ApiEndpoint.OPENCHANNELS_CHANNELURL.publicUrl().format(urlEncode(channelUrl))
        false -> ApiEndpoint.GROUPCHANNELS_CHANNELURL.publicUrl().format(urlEncode(channelUrl))
    }

    // Empty JSON body, built once.
    override val body = JsonObject().toRequestBody()
}
