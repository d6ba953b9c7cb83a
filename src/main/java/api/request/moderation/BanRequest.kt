package api.request.moderation

import app.chat.sdk.internal.network.request.PostRequest
import api.request.body.ApiEndpoint
import app.chat.sdk.internal.util.putValue
import app.chat.sdk.internal.util.toRequestBody
import app.chat.sdk.internal.util.urlEncode
import d.m.a.a0.a.a.a.n_2
import d.m.a.a0.b.b0

/**
 * Request to ban a user from a Group/Open channel for a period of time.
 */
internal class BanRequest(isOpenChannel: Boolean, channelUrl: String,
                          val userId: String, val description: String?,
                          val seconds: Int) : PostRequest {
    /**
     * Set once in init and chosen by channel type; the channel URL is encoded because it is placed
     * inside the path.
     */
    override val url: String
    override var isDone = false

    init {
        url = if (isOpenChannel) {
            String.format(ApiEndpoint.OPENCHANNELS_CHANNELURL_BAN.publicUrl(),
                urlEncode(channelUrl))
        } else {
            String.format(ApiEndpoint.GROUPCHANNELS_CHANNELURL_BAN.publicUrl(),
                urlEncode(channelUrl))
        }
    }
    override val body: b0
    get() {
        val json = n_2()
        json.F("user_id", userId)

        // putValue is given the nullable description; seconds is always sent, and sent as a
        // string.
        putValue(json, "description", description)
        // Seconds is sent as text, not as a number.
        json.F("seconds", seconds.toString())
        return json.toRequestBody()
    }
}
