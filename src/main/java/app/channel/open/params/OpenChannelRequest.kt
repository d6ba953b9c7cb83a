package app.channel.open.params

import com.chat.android.core.network.request.ApiRequest2
import api.request.body.ApiEndpoint
import app.util.urlEncode

/**
 * Fetches an open channel. The writable flag picks the endpoint variant and also decides whether a
 * session is needed.
 */
class OpenChannelRequest(channelUrl: String, private val writable: Boolean) : ApiRequest2 {

    private val url: String = String.format(ApiEndpoint.OPENCHANNELS_CHANNELURL.url(writable), urlEncode(channelUrl))


    /**
     * A session is required only when the request is not writable.
     */
    override fun requiresSession(): Boolean {
        return !writable
    }


    override fun getUrl(): String {
        return url
    }

    private val retryable = false


    override fun isRetryable(): Boolean {
        return retryable
    }
}
