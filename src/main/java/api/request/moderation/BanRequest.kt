package api.request.moderation

import app.chat.sdk.internal.network.request.PostRequest
import api.request.body.ApiEndpoint
import app.util.putValue
import app.util.toRequestBody
import app.util.urlEncode
import com.google.gson.JsonObject
import okhttp3.RequestBody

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
    override val body: RequestBody
    get() {
        val json = JsonObject()
        json.addProperty("user_id", userId)

        // putValue is given the nullable description; seconds is always sent, and sent as a
        // string.
        json.putValue("description", description)
        // Seconds is sent as text, not as a number.
        json.addProperty("seconds", seconds.toString())
        return json.toRequestBody()
    }
}
