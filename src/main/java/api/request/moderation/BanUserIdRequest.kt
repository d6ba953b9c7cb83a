package api.request.moderation

import app.chat.sdk.internal.network.request.ChannelScopedRequest
import api.request.body.ApiEndpoint
import app.util.toRequestBody
import app.util.urlEncode
import com.google.gson.JsonObject
import okhttp3.RequestBody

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
    override val body: RequestBody
    get() {
        val json = JsonObject()
        return json.toRequestBody()
    }
}
