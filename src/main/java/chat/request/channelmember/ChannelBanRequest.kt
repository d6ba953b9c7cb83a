/*
 * Builds a paged request for one channel's banned-user list, picking the open-channel or
 * group-channel ban endpoint by the flag and sending the page token and limit as string
 * parameters.
 */
package chat.request.channelmember

import d.m.a.v.w.inbound.ApiRequest2
import api.request.body.ApiEndpoint
import app.util.urlEncode

internal class ChannelBanRequest(
    isOpenChannel: Boolean,
    channelUrl: String,
    val token: String,
    val limit: Int
) : ApiRequest2 {

    /**
     * Fixed once at construction: the encoded channel URL is put into the chosen endpoint template
     * with String.format.
     */
    override val url: String = if (isOpenChannel) {
        ApiEndpoint.OPENCHANNELS_CHANNELURL_BAN.publicUrl().format(urlEncode(channelUrl))
    } else {
        ApiEndpoint.GROUPCHANNELS_CHANNELURL_BAN.publicUrl().format(urlEncode(channelUrl))
    }

    override val isCurrentUserRequired = false

    override val params: Map<String, String> get() {
        val params: MutableMap<String, String> = mutableMapOf()
        params["token"] = token
        params["limit"] = limit.toString()
        return params
    }
}
