/*
 * Updates an existing group channel with a multipart form that carries the changed settings as
 * string fields plus a new cover file. Each nullable setting is turned into a string and offered
 * to putNonEmptyString. The resulting map goes to MultipartBodyBuilder with the file under
 * cover_file. The request declares the LONG client type.
 */
package app.channel.group.params

import api.request.body.ApiEndpoint
import app.error.ChatException
import okhttp3.RequestBody
import d.m.a.v.w.inbound.ApiRequest4
import app.util.MultipartBodyBuilder
import app.util.putNonEmptyString
import app.util.urlEncode
import app.util.urlEncodeAndJoin
import net.ws.client.ClientType
import java.io.File

/**
 * Updates a group channel, uploading a new cover file.
 */
class UpdateChannelMultipartRequest(
    private val channelUrl: String,
    val isPublic: Boolean?,
    val isDistinct: Boolean?,
    val isDiscoverable: Boolean?,
    val name: String?,
    private val coverFile: File,
    val data: String?,
    val customType: String?,
    val accessCode: String?,
    val messageSurvivalSeconds: Int?,
    val operatorIds: List<String>?,
) : ApiRequest4 {
    /**
     * Whether the result should be silently handled.
     */
    private var silent = false

    /**
     * Targets the channel endpoint itself rather than a sub-path such as invite or leave, with the
     * encoded channel URL filled in.
     */
    override val url: String = urlEncode(channelUrl).let {
        ApiEndpoint.GROUPCHANNELS_CHANNELURL.publicUrl().format(it)
    }

    override val okHttpType = ClientType.LONG

    /**
     * Declared so that Java callers must handle ChatException raised while the form is being
     * built.
     */
    @get:Throws(ChatException::class)
    override val body: RequestBody
        get() = HashMap<String, String?>().apply {
            putNonEmptyString("is_public", isPublic?.toString())
            putNonEmptyString("is_distinct", isDistinct?.toString())
            putNonEmptyString("is_discoverable", isDiscoverable?.toString())
            putNonEmptyString("name", name)
            putNonEmptyString("data", data)
            putNonEmptyString("custom_type", customType)
            putNonEmptyString("access_code", accessCode)
            putNonEmptyString("message_survival_seconds", messageSurvivalSeconds?.toString())
            // operatorIds, which may be null, goes straight to urlEncodeAndJoin. Unlike user_ids
            // in the create request, there is no comma-join fallback here.
            putNonEmptyString("operator_ids", urlEncodeAndJoin(operatorIds))
        }.let { MultipartBodyBuilder.build(coverFile, it, "cover_file") }

    override val isCurrentUserRequired get() = silent
}
