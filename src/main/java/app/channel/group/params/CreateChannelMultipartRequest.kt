/*
 * Builds the create-group-channel call as a multipart form, sending the channel settings as string
 * fields along with an uploaded cover image. Each read of body fills a fresh map from params. It
 * then hands that map and coverFile to MultipartBodyBuilder, with the file under the part name
 * cover_file.
 */
package app.channel.group.params

import api.request.body.ApiEndpoint
import app.chat.sender.User
import app.error.ChatException
import okhttp3.RequestBody
import app.params.GroupChannelCreateParams
import d.m.a.v.w.inbound.ApiRequest3
import app.util.CollectionUtils
import app.util.MultipartBodyBuilder
import app.util.map
import app.util.mapToList
import app.util.putNonEmptyString
import app.util.urlEncodeAndJoin
import java.io.File

class CreateChannelMultipartRequest(
    private val params: GroupChannelCreateParams,
    private val coverFile: File,
    override val user: User?,
) : ApiRequest3 {
    override val url: String = ApiEndpoint.GROUPCHANNELS.publicUrl()

    /**
     * Declared so that Java callers must handle ChatException raised while the form is being
     * built.
     */
    @get:Throws(ChatException::class)
    override val body: RequestBody
        get() = HashMap<String, String?>().apply {
            // Falls back to a plain comma-joined list when the encoded form is unavailable.
            val userIds = CollectionUtils.merge(params.userSource.map { it.userId }).toList().let {
                // Either branch gives user_ids a non-null string. For example, with ids a and b
                // the fallback value is a,b.
                urlEncodeAndJoin(it) ?: it.joinToString(",")
            }
            // There is no fallback here. A null operator source, or a null result from
            // urlEncodeAndJoin, leaves operatorIds null.
            val operatorIds = params.operatorSource.mapToList(null) { it.userId }?.toList()?.let(::urlEncodeAndJoin)
            // Plain put rather than putNonEmptyString, so the user_ids key is always added to the
            // map.
            put("user_ids", userIds)
            putNonEmptyString("operator_ids", operatorIds)
            // Each nullable flag becomes the string true or false, and null is passed on unchanged
            // to putNonEmptyString.
            putNonEmptyString("is_super", params.isSuper?.toString())
            putNonEmptyString("is_broadcast", params.isBroadcast?.toString())
            putNonEmptyString("is_exclusive", params.isExclusive?.toString())
            putNonEmptyString("is_public", params.isPublic?.toString())
            putNonEmptyString("is_ephemeral", params.isEphemeral?.toString())
            putNonEmptyString("is_distinct", params.isDistinct?.toString())
            putNonEmptyString("is_discoverable", params.isDiscoverable?.toString())
            putNonEmptyString("channel_url", params.channelUrl)
            putNonEmptyString("name", params.name)
            putNonEmptyString("data", params.data)
            putNonEmptyString("custom_type", params.customType)
            putNonEmptyString("access_code", params.accessCode)
            putNonEmptyString("strict", params.strict?.toString())
            putNonEmptyString("message_survival_seconds", params.messageSurvivalSeconds?.toString())
        }.let { MultipartBodyBuilder.build(coverFile, it, "cover_file") }

}
