package api.request.moderation

import app.chat.sdk.internal.network.request.PutRequest
import api.request.body.ApiEndpoint
import app.chat.sdk.internal.util.toRequestBody
import app.chat.sdk.internal.util.urlEncode
import d.m.a.a0.a.a.a.n_2
import d.m.a.a0.b.b0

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
    override val body: b0
    get() {
        val json = n_2()
        // Sent as a boolean, so one request serves both freezing and unfreezing.
        json.C("freeze", isFrozen)
        return json.toRequestBody()
    }
}
