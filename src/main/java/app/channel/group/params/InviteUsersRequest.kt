package app.channel.group.params

import api.request.body.ApiEndpoint
import okhttp3.RequestBody
import com.google.gson.JsonObject
import app.request.ApiRequest3
import app.util.toJsonArray
import app.util.toRequestBody
import app.util.urlEncode

/**
 * Invites the listed users into a group channel.
 */
class InviteUsersRequest(
    private val channelUrl: String,
    val userIds: List<String>,
) : ApiRequest3 {
    /**
     * Whether the result should be silently handled.
     */
    private var silent = false

    override val url: String = urlEncode(channelUrl).let {
        ApiEndpoint.GROUPCHANNELS_CHANNELURL_INVITE.publicUrl().format(it)
    }

    override val body: RequestBody
        get() = JsonObject().apply {
            // The list is sent as given, so an empty list yields an empty array.
            add("user_ids", userIds.toJsonArray())
        }.toRequestBody()

    /**
     * Results are never silent, since "silent" stays false.
     */
    override val isSilent get() = silent

}
