package app.channel.group.params

import api.request.body.ApiEndpoint
import app.chat.sender.User
import okhttp3.RequestBody
import com.google.gson.JsonObject
import app.params.GroupChannelCreateParams
import app.request.ApiRequest3
import app.util.CollectionUtils
import app.util.map
import app.util.mapToList
import app.util.putValue
import app.util.toJsonArray
import app.util.toRequestBody

/**
 * Creates a group channel with a JSON body; a cover can only be given by URL here.
 */
class CreateChannelRequest(
    private val params: GroupChannelCreateParams,
    private val coverUrl: String?,
    override val user: User?,
) : ApiRequest3 {
    override val url: String = ApiEndpoint.GROUPCHANNELS.publicUrl()

    override val body: RequestBody
        get() = JsonObject().apply {
            // User ids pass through CollectionUtils.merge before being sent.
            val userIds = CollectionUtils.merge(params.userSource
                .map { it.userId })
                .toList()
            val operatorIds = params.operatorSource.mapToList(null) { it.userId }?.toList()
            // "user_ids" is always present, even as an empty array.
            add("user_ids", userIds.toJsonArray())
            // Unlike the multipart form, values here keep their JSON types, so booleans and
            // numbers are not sent as strings.
            putValue("operator_ids", operatorIds)
            putValue("is_super", params.isSuper)
            putValue("is_broadcast", params.isBroadcast)
            putValue("is_exclusive", params.isExclusive)
            putValue("is_public", params.isPublic)
            putValue("is_ephemeral", params.isEphemeral)
            putValue("is_distinct", params.isDistinct)
            putValue("is_discoverable", params.isDiscoverable)
            putValue("channel_url", params.channelUrl)
            putValue("name", params.name)
            // The cover URL goes beside the params, as it is not taken from
            // GroupChannelCreateParams.
            putValue("cover_url", coverUrl)
            putValue("data", params.data)
            putValue("custom_type", params.customType)
            putValue("access_code", params.accessCode)
            putValue("strict", params.strict)
            putValue("message_survival_seconds", params.messageSurvivalSeconds)
        }.toRequestBody()

}
