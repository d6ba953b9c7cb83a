package api.request.moderation

import app.chat.sdk.internal.network.request.ChannelScopedRequest
import api.request.body.ApiEndpoint
import app.chat.sdk.internal.util.toRequestBody
import app.chat.sdk.internal.util.urlEncode
import d.m.a.a0.a.a.a.n_2
import d.m.a.a0.b.b0

/**
 * Request on the ban of a single user in a Group/Open channel.
 */
internal class BanUserIdRequest(isOpenChannel: Boolean, channelUrl: String, userId: String) : ChannelScopedRequest {
    /**
     * Both ids are encoded separately because each fills its own slot in the path template.
     */
    override val url: String
    override var isDone = false

    init {
        url = if (isOpenChannel) {
            String.format(ApiEndpoint.OPENCHANNELS_CHANNELURL_BAN_USERID.publicUrl(),
                urlEncode(channelUrl), urlEncode(userId))
        } else {
            String.format(ApiEndpoint.GROUPCHANNELS_CHANNELURL_BAN_USERID.publicUrl(),
                urlEncode(channelUrl), urlEncode(userId))
        }
    }
    /**
     * The body is always an empty JSON object; the target is carried entirely by the URL.
     */
    override val body: b0
    get() {
        val json = n_2()
        return json.toRequestBody()
    }
}
