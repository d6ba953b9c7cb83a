package app.channel.group.params

import api.request.body.ApiEndpoint
import app.chat.sender.User
import okhttp3.RequestBody
import com.google.gson.JsonObject
import app.request.ApiRequest4
import app.util.toRequestBody
import app.util.urlEncode

/**
 * Leaves the group channel on behalf of the given user.
 */
class LeaveChannelRequest(
    private val channelUrl: String,
    override val user: User?,
) : ApiRequest4 {
    /**
     * The encoded channel URL fills the leave endpoint path.
     */
    override val url: String = urlEncode(channelUrl).let {
        ApiEndpoint.GROUPCHANNELS_CHANNELURL_LEAVE.publicUrl().format(it)
    }

    override val body: RequestBody
        get() = JsonObject().apply {
            // With no user the "user_id" value is null.
            addProperty("user_id", user?.userId)
        }.toRequestBody()

}
