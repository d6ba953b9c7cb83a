package app.net.request.message

import api.request.body.ApiEndpoint
import api.request.body.ProgressListener
import app.emoji.ThumbnailSize
import app.util.MultipartBodyBuilder
import okhttp3.RequestBody
import d.m.a.v.w.inbound.TokenEndpoint
import net.ws.client.ClientType
import java.io.File

/**
 * Uploads one file as multipart data to the storage endpoint, with the channel URL as a form
 * field.
 */
internal class FileUploadRequest(
    override val requestId: String,
    private val file: File,
    private val userId: String?,
    private val thumbnailSizes: List<ThumbnailSize>?,
    private val channelUrl: String,
    private val progressListener: ProgressListener?
) : TokenEndpoint {

    override val path: String = ApiEndpoint.STORAGE_FILE.publicUrl()

    override val method: ClientType = ClientType.LONG

    /**
     * This upload is flagged as not requiring auth.
     */
    override val isAuthRequired: Boolean = false

    override val responseBody: RequestBody
        get() {
            // LinkedHashMap keeps the form fields in insertion order.
            val fields = LinkedHashMap<String, String>().apply {
                put("channel_url", channelUrl)
            }
            return MultipartBodyBuilder.build(file, fields, "file", thumbnailSizes, requestId, progressListener)
        }
}
