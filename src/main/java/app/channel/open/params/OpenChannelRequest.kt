/*
 * Describes a request for one open channel, whose URL and need for a session key both follow the
 * writable flag.
 */
package app.channel.open.params

import d.m.a.v.w.inbound.ApiRequest2
import api.request.body.ApiEndpoint
import app.util.urlEncode

class OpenChannelRequest(channelUrl: String, private val writable: Boolean) : ApiRequest2 {

    override val url: String = String.format(ApiEndpoint.OPENCHANNELS_CHANNELURL.url(writable), urlEncode(channelUrl))


    /**
     * A writable request needs no session key, while a read-only one does.
     */
    override val isSessionKeyRequired: Boolean get() {
        return !writable
    }

    private val retryable = false


    override val isCurrentUserRequired: Boolean get() {
        return retryable
    }
}
