package api.request.moderation

import app.chat.sdk.internal.network.request.PutRequest
import api.request.body.ApiEndpoint
import app.util.toRequestBody
import app.util.urlEncode
import com.google.gson.JsonObject
import okhttp3.RequestBody

/**
 * Request to freeze or unfreeze a Group channel.
 */
internal class FreezeRequest(channelUrl: String, public val isFrozen: Boolean) : PutRequest {
    /**
     * Only the group-channel endpoint is used; there is no open-channel variant in this request.
     */
    override val url: String
    override var isDone = false

    init {
        url = String.format(ApiEndpoint.GROUPCHANNELS_CHANNELURL_FREEZE.publicUrl(),
            urlEncode(channelUrl))
    }
    override val body: RequestBody
    get() {
        val json = JsonObject()
        // Sent as a boolean, so one request serves both freezing and unfreezing.
        json.addProperty("freeze", isFrozen)
        return json.toRequestBody()
    }
}
