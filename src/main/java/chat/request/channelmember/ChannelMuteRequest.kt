/*
 * Builds a paged request for one channel's muted-user list, picking the open-channel or
 * group-channel mute endpoint by the flag and sending the page token and limit as string
 * parameters.
 */
package chat.request.channelmember

import d.m.a.v.w.inbound.ApiRequest2
import api.request.body.ApiEndpoint
import app.util.urlEncode

internal class ChannelMuteRequest(
    isOpenChannel: Boolean,
    channelUrl: String,
    val token: String,
    val limit: Int
) : ApiRequest2 {
    override val url: String = if (isOpenChannel) {
        ApiEndpoint.OPENCHANNELS_CHANNELURL_MUTE.publicUrl().format(urlEncode(channelUrl))
    } else {
        ApiEndpoint.GROUPCHANNELS_CHANNELURL_MUTE.publicUrl().format(urlEncode(channelUrl))
    }

    override val isCurrentUserRequired = false

    /**
     * A new map is built on each read, and limit goes out as its decimal text, so 30 becomes "30".
     */
    override val params: Map<String, String> get() {
        val params: MutableMap<String, String> = mutableMapOf()
        params["token"] = token
        params["limit"] = limit.toString()
        return params
    }
}
