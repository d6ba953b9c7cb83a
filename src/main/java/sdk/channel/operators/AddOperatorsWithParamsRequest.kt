package sdk.channel.operators

import api.request.body.ApiEndpoint
import app.chat.sender.User
import okhttp3.RequestBody
import com.google.gson.JsonObject
import app.request.ChannelScopedRequest
import app.util.putNonEmptyCollection
import app.util.toRequestBody
import app.util.urlEncode

/**
 * Same body and endpoint choice as AddOperatorsRequest, but sent as a channel-scoped request.
 */
class AddOperatorsWithParamsRequest(
    isOpenChannel: Boolean,
    channelUrl: String,
    val userIds: Collection<String>?,
    override val user: User?,
) : ChannelScopedRequest {
    /**
     * The channel URL is encoded first so it can sit inside the path template.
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
            // The key is omitted when the id collection is null or empty.
            putNonEmptyCollection("operator_ids", userIds)
        }.toRequestBody()

}
