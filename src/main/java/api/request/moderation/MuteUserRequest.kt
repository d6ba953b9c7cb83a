package api.request.moderation

import app.chat.sdk.internal.network.request.GetRequest
import api.request.body.ApiEndpoint
import app.util.urlEncode
import app.chat.sender.User

internal class MuteUserRequest(isOpenChannel: Boolean,
                               channelUrl: String,
                               override val user: User?
) : GetRequest {
    /**
     * A null user still reaches urlEncode and is formatted into the path, so callers should pass a
     * user with an id.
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
