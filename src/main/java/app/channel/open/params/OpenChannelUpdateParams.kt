package app.channel.open.params

import com.chat.android.core.network.request.ApiRequest4
import api.request.body.ApiEndpoint
import com.chat.android.core.util.putValue
import com.chat.android.core.util.toRequestBody
import com.chat.android.core.util.urlEncode
import com.chat.android.shadow.com.google.gson.JsonObject
import com.chat.android.shadow.okhttp3.RequestBody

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
        putValue(params, "name", name)
        putValue(params, "cover_url", coverUrl)
        putValue(params, "data", data)
        putValue(params, "custom_type", customType)
        putValue(params, "operator_ids", operatorIds)
        return params.toRequestBody()
    }
}
