package app.channel.open.params

import d.m.a.v.w.inbound.ApiRequest4
import api.request.body.ApiEndpoint
import app.util.MapUtils
import app.util.MultipartBodyBuilder
import app.util.urlEncode
import app.util.urlEncodeAndJoin
import app.error.ChatException
import okhttp3.RequestBody
import java.io.File

/**
 * Updates an open channel and uploads a new cover image as multipart form data, so it cannot use
 * the JSON body that OpenChannelUpdateParams sends.
 */
class OpenChannelCoverUploadRequest(
    private val channelUrl: String,
    /**
     * A new name to update the current name of the open channel.
     */
    val name: String?,

    /**
     * Cover image file object to be uploaded as a multipart/form-data.
     */
    private val coverFile:File,

    /**
     * Data that are appended to the open channel.
     */
    val data: String?,

    /**
     * A new custom type to assign for the open channel.
     */
    val customType: String?,

    /**
     * List of user IDs that will become the operators of the open channel.
     */
    val operatorIds:List<String>?,
) : ApiRequest4 {
    private val retryable = false


    /**
     * The URL is formatted again on each call, not cached. The channel URL is encoded first.
     */
    override val url: String get() {
        return String.format(ApiEndpoint.OPENCHANNELS_CHANNELURL.publicUrl(), urlEncode(channelUrl))
    }


    /**
     * Building the body can throw ChatException.
     */
    @get:Throws(ChatException::class)
    override val body: RequestBody get() {
        val params = HashMap<String, Any?>()
        MapUtils.putIfNotNull(params, "name", name)
        MapUtils.putIfNotNull(params, "data", data)
        MapUtils.putIfNotNull(params, "custom_type", customType)
        // Operator IDs are each URL-encoded and joined into one string, because a multipart form
        // field holds only text.
        MapUtils.putIfNotNull(params, "operator_ids", urlEncodeAndJoin(operatorIds))
        // The image goes under the cover_file part, and the map entries become the other form
        // fields.
        return  MultipartBodyBuilder.build(coverFile, params, "cover_file")
    }

    override val isCurrentUserRequired: Boolean get() {
        return retryable
    }
}
