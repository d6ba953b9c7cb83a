package app.channel.group.params

import api.request.body.ApiEndpoint
import app.request.ApiRequest2
import app.util.urlEncode

/**
 * Gets the group channel information.
 * @param channelUrl A group channel URL.
 * @param isMember Passed to the endpoint URL builder; the request is retryable only when false.
 */
class GetGroupChannelRequest(
    private val channelUrl: String,
    private val isMember: Boolean,
) : ApiRequest2 {
    private var loaded = false
    private val isNotMember = !isMember

    override val url: String = urlEncode(channelUrl).let {
        ApiEndpoint.GROUPCHANNELS_CHANNELURL.url(isMember).format(it)
    }

    /**
     * Only a request built with isMember false may be retried.
     */
    override fun isRetryable() = isNotMember

    /**
     * Silence follows "loaded", which starts as false.
     */
    override val isSilent get() = loaded

    /**
     * These query flags are always sent as "true", whatever isMember is.
     */
    override val params: Map<String, String>
        get() = LinkedHashMap<String, String>().apply {
            put("member", true.toString())
            put("show_read_receipt", true.toString())
            put("show_delivery_receipt", true.toString())
        }
}
