package api.request.moderation

import app.chat.sdk.internal.network.request.PostRequest
import api.request.body.ApiEndpoint
import app.util.putValue
import app.util.toRequestBody
import app.util.urlEncode
import com.google.gson.JsonObject
import okhttp3.RequestBody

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
    override val body: RequestBody
    get() {
        val json = JsonObject()
        json.addProperty("user_id", userId)
        // The nullable description and seconds both go through putValue, unlike the ban request,
        // which always sends seconds.
        json.putValue("description", description)
        // Null seconds reaches putValue as null rather than as the text "null".
        json.putValue("seconds", seconds?.toString())
        return json.toRequestBody()
    }
}
