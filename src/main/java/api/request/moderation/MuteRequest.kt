package api.request.moderation

import app.chat.sdk.internal.network.request.PostRequest
import api.request.body.ApiEndpoint
import app.chat.sdk.internal.util.putValue
import app.chat.sdk.internal.util.toRequestBody
import app.chat.sdk.internal.util.urlEncode
import d.m.a.a0.a.a.a.n_2
import d.m.a.a0.b.b0

/**
 * Request to mute a user in a Group channel or Open channel for a period of time.
 */
internal class MuteRequest(isOpenChannel: Boolean,
                           channelUrl: String,
                           val userId: String,
                           val description: String?,
                           val seconds: Int?
) : PostRequest {
    /**
     * Chosen by channel type once at construction and never changes after that.
     */
    override val url: String
    override var isDone = false

    init {
        url = if (isOpenChannel) {
            String.format(ApiEndpoint.OPENCHANNELS_CHANNELURL_MUTE.publicUrl(),
                urlEncode(channelUrl))
        } else {
            String.format(ApiEndpoint.GROUPCHANNELS_CHANNELURL_MUTE.publicUrl(),
                urlEncode(channelUrl))
        }
    }
    override val body: b0
    get() {
        val json = n_2()
        json.F("user_id", userId)
        // The nullable description and seconds both go through putValue, unlike the ban request,
        // which always sends seconds.
        putValue(json, "description", description)
        // Null seconds reaches putValue as null rather than as the text "null".
        putValue(json, "seconds", seconds?.toString())
        return json.toRequestBody()
    }
}
