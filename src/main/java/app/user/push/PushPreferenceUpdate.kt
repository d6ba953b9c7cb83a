/*
 * Sends one push trigger option as JSON to an endpoint keyed by user ID and channel URL, both
 * encoded when the URL is built.
 */
package app.user.push

import api.request.body.ApiEndpoint
import app.channel.PushTrigger
import app.chat.sender.User
import okhttp3.RequestBody
import com.google.gson.JsonObject
import d.m.a.v.w.inbound.ApiRequest4
import app.util.toRequestBody
import app.util.urlEncode

/**
 * Updates push-notification preference for a user in a group channel.
 */
class PushPreferenceUpdate(
    channelUrl: String,
    private val option: PushTrigger,
    override val user: User?,
) : ApiRequest4 {

    /**
     * Unlike the profile requests, urlEncode is called here even when userId is null.
     */
    override val url: String = java.lang.String.format(
        ApiEndpoint.USERS_USERID_PUSHPREFERENCE_CHANNELURL.publicUrl(),
        urlEncode(user?.userId),
        urlEncode(channelUrl),
    )

    override val body: RequestBody get() {
        val jsonObject = JsonObject()
        jsonObject.addProperty("push_trigger_option", option.value)
        return jsonObject.toRequestBody()
    }
}
