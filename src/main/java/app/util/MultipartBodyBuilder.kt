package app.util

import api.request.body.MultipartBody
import api.request.body.ProgressListener
import app.emoji.ThumbnailSize
import okhttp3.Headers.Companion.headersOf
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.RequestBody
import okhttp3.RequestBody.Companion.asRequestBody
import okhttp3.RequestBody.Companion.toRequestBody
import java.io.File

object MultipartBodyBuilder {
    /**
     * A multipart form with [file] under [fileKey], each non-null entry of [params] as a text
     * field, and each requested thumbnail size as "thumbnail1", "thumbnail2", ... = "width,height".
     * Upload progress goes to [listener], tagged with [requestId].
     */
    @JvmStatic
    @JvmOverloads
    fun build(
        file: File,
        params: Map<String, *>,
        fileKey: String,
        thumbnailSizes: List<ThumbnailSize>? = null,
        requestId: String? = null,
        listener: ProgressListener? = null
    ): RequestBody {
        val headers = mutableListOf<okhttp3.Headers>()
        val bodies = mutableListOf<RequestBody>()
        fun addField(name: String, value: String) {
            headers.add(headersOf("Content-Disposition", "form-data; name=\"$name\""))
            bodies.add(value.toRequestBody(null))
        }
        // Null values are skipped and the rest are sent through toString().
        params.forEach { (name, value) -> if (value != null) addField(name, value.toString()) }
        // Numbering starts at 1; two sizes 100x50 and 200x80 give thumbnail1="100,50" and
        // thumbnail2="200,80".
        thumbnailSizes?.forEachIndexed { i, size -> addField("thumbnail${i + 1}", "${size.maxWidth},${size.maxHeight}") }
        // The file part always comes last, after every text field.
        headers.add(headersOf("Content-Disposition", "form-data; name=\"$fileKey\"; filename=\"${file.name}\""))
        bodies.add(file.asRequestBody(CallbackUtils.getMimeType(file).toMediaTypeOrNull()))
        // headers and bodies are parallel lists: entry i of one describes entry i of the other,
        // and addField keeps them in step.
        return MultipartBody(headers, bodies, requestId, listener)
    }
}
