package sdk.channel.operators

import api.request.body.ApiEndpoint
import app.chat.sender.User
import okhttp3.RequestBody
import com.google.gson.JsonObject
import app.request.ApiRequest3
import app.util.putNonEmptyCollection
import app.util.toRequestBody
import app.util.urlEncode

/**
 * Adds operators to an open or group channel; the channel type only picks the endpoint, and the
 * body is the same either way.
 */
class AddOperatorsRequest(
    isOpenChannel: Boolean,
    channelUrl: String,
    val userIds: Collection<String>?,
    override val user: User?,
) : ApiRequest3 {
    /**
     * The channel URL is encoded before being placed into the path template.
     */
    override val url = urlEncode(channelUrl).let {
        val format = if (isOpenChannel) {
            ApiEndpoint.OPENCHANNELS_CHANNELURL_OPERATORS
        } else {
            ApiEndpoint.GROUPCHANNELS_CHANNELURL_OPERATORS
        }
        format.publicUrl().format(it)
    }

    override val body: RequestBody
        get() = JsonObject().apply {
            // A null or empty collection leaves "operator_ids" out of the body entirely.
            putNonEmptyCollection("operator_ids", userIds)
        }.toRequestBody()

}
