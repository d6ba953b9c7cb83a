/*
 * Builds a paged request for an open channel's participant list, sending the page token and limit
 * as string parameters.
 */
package chat.request.channelmember

import d.m.a.v.w.inbound.ApiRequest2
import api.request.body.ApiEndpoint
import app.util.urlEncode

internal class ChannelParticipantsRequest(
    channelUrl: String,
    val token: String,
    val limit: Int
) : ApiRequest2 {
    /**
     * Only the open-channel endpoint is used here, so no channel-type flag is taken.
     */
    override val url: String = ApiEndpoint.OPENCHANNELS_CHANNELURL_PARTICIPANTS.publicUrl().format(urlEncode(channelUrl))

    override val isCurrentUserRequired = false

    override val params: Map<String, String> get() {
        val params: MutableMap<String, String> = mutableMapOf()
        params["token"] = token
        params["limit"] = limit.toString()
        return params
    }
}
