/*
 * Builds the per-user mute url from a channel url and an optional User, choosing the open or group
 * endpoint.
 */
package api.request.moderation

import d.m.a.v.w.inbound.ApiRequest2
import api.request.body.ApiEndpoint
import app.util.urlEncode
import app.chat.sender.User

internal class MuteUserRequest(isOpenChannel: Boolean,
                               channelUrl: String,
                               override val user: User?
) : ApiRequest2 {
    /**
     * When user is null, user?.userId is null and that null is what urlEncode receives.
     */
    override val url = if (isOpenChannel) {
        String.format(ApiEndpoint.OPENCHANNELS_CHANNELURL_MUTE_USERID.publicUrl(),
            urlEncode(channelUrl),
            urlEncode(user?.userId))
    } else {
        String.format(ApiEndpoint.GROUPCHANNELS_CHANNELURL_MUTE_USERID.publicUrl(),
            urlEncode(channelUrl),
            urlEncode(user?.userId))
    }
}
