package api.request.moderation

import app.chat.sdk.internal.network.request.ChannelScopedRequest
import api.request.body.ApiEndpoint
import app.util.toRequestBody
import app.util.urlEncode
import com.google.gson.JsonObject
import okhttp3.RequestBody

/**
 * Request on the mute of a single user in a Group/Open channel.
 */
internal class MuteUserIdRequest(isOpenChannel: Boolean, channelUrl: String,
                                 userId: String) : ChannelScopedRequest {
    /**
     * Uses the same endpoint as MuteUserRequest but takes a plain user id instead of a nullable
     * user.
     */
    override val url: String
    override var isDone = false

    init {
        url = if (isOpenChannel) {
            String.format(ApiEndpoint.OPENCHANNELS_CHANNELURL_MUTE_USERID.publicUrl(),
                urlEncode(channelUrl), urlEncode(userId))
        } else {
            String.format(ApiEndpoint.GROUPCHANNELS_CHANNELURL_MUTE_USERID.publicUrl(),
                urlEncode(channelUrl), urlEncode(userId))
        }
    }
    /**
     * Always an empty JSON object, so the request is defined by its URL alone.
     */
    override val body: RequestBody
    get() {
        val json = JsonObject()
        return json.toRequestBody()
    }
}
