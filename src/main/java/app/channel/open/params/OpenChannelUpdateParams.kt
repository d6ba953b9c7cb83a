package app.channel.open.params

import com.chat.android.core.network.request.ApiRequest4
import api.request.body.ApiEndpoint
import app.util.putValue
import app.util.toRequestBody
import app.util.urlEncode
import com.google.gson.JsonObject
import okhttp3.RequestBody

/**
 * Updates an open channel with a JSON body. Only the settings that are given are sent, and the
 * cover is changed by URL, not by file upload.
 */
class OpenChannelUpdateParams(
    private val channelUrl: String,
    /**
     * A new name to update the current name of the open channel.
     */
    val name: String?,

    /**
     * The new URL of the cover image to be changed.
     */
    val coverUrl: String?,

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
    /**
     * The channel URL is encoded once, when the request is built.
     */
    private val url: String = String.format(ApiEndpoint.OPENCHANNELS_CHANNELURL.publicUrl(), urlEncode(channelUrl))
    override fun getUrl(): String {
        return url
    }
    private val retryable = false


    override fun isRetryable(): Boolean {
        return retryable
    }

    /**
     * Key names must match the ones the server expects. An operatorIds list goes in as a JSON
     * array here, not joined as in the multipart request.
     */
    override fun toRequestBody(): RequestBody {
        val params = JsonObject()
        params.putValue("name", name)
        params.putValue("cover_url", coverUrl)
        params.putValue("data", data)
        params.putValue("custom_type", customType)
        params.putValue("operator_ids", operatorIds)
        return params.toRequestBody()
    }
}
