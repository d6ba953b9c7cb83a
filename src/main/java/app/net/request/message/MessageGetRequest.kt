package app.net.request.message

import api.request.body.ApiEndpoint
import com.google.gson.JsonObject
import app.request.api.ChannelScopedRequest
import app.util.toRequestBody
import app.util.urlEncode

/**
 * Fetches one message by its id within an open or group channel.
 */
class MessageGetRequest(
    open: Boolean,
    channelUrl: String,
    messageId: Long,
) : ChannelScopedRequest {

    override var isCancelled: Boolean = false
        private set

    private val url = when(open) {
        true -> ApiEndpoint.OPENCHANNELS_CHANNELURL_MESSAGES_MESSAGEID.publicUrl().format(urlEncode(channelUrl), messageId)
        false -> ApiEndpoint.GROUPCHANNELS_CHANNELURL_MESSAGES_MESSAGEID.publicUrl().format(urlEncode(channelUrl), messageId)
    }

    override fun getUrl() = url

    /**
     * Unlike ChannelRequest, this builds a new empty body on every call.
     */
    override fun getBody() = JsonObject().toRequestBody()
}
