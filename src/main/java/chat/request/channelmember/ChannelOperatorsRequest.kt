/*
 * Builds a paged request for one channel's operator list, picking the open-channel or
 * group-channel operators endpoint, with the page token and limit as string parameters.
 */
package chat.request.channelmember

import d.m.a.v.w.inbound.ApiRequest2
import api.request.body.ApiEndpoint
import app.util.urlEncode

internal class ChannelOperatorsRequest(
    isOpenChannel: Boolean,
    channelUrl: String,
    val token: String?,
    val limit: Int
) : ApiRequest2 {
    override val url: String = if (isOpenChannel) {
        ApiEndpoint.OPENCHANNELS_CHANNELURL_OPERATORS.publicUrl().format(urlEncode(channelUrl))
    } else {
        ApiEndpoint.GROUPCHANNELS_CHANNELURL_OPERATORS.publicUrl().format(urlEncode(channelUrl))
    }

    override val isCurrentUserRequired: Boolean = false

    override val params: Map<String, String> get() {
        val params: MutableMap<String, String> = mutableMapOf()
        // A null token is sent as an empty string, so the "token" key is present on every request.
        params["token"] = token ?: ""
        params["limit"] = limit.toString()
        return params
    }
}
