package app.channel.group.params

import com.chat.android.core.network.request.ApiRequest4
import api.request.body.ApiEndpoint
import com.chat.android.core.util.putValue
import com.chat.android.core.util.toRequestBody
import com.chat.android.core.util.urlEncode
import com.chat.android.shadow.com.google.gson.JsonObject
import com.chat.android.shadow.okhttp3.RequestBody

/**
 * Request that updates an existing group channel. Every setting is nullable, and a null one is
 * left out of the body so that only the given fields are sent.
 */
class GroupChannelUpdateParams(
    private val channelUrl: String,

    /**
     * Whether the channel is public or not.
     */
    val public: Boolean?,

    /**
     * Distinct mode of the channel.
     */
    val distinct: Boolean?,
    /**
     * Whether the channel is discoverable or not.
     */
    val discoverable: Boolean?,

    /**
     * A new name to update the current name of the group channel.
     */
    val name: String?,

    /**
     * The new URL of the cover image to be changed.
     */
    val coverUrl: String?,

    /**
     * Data that are appended to the group channel.
     */
    val data: String?,

    /**
     * A new custom type to assign for the group channel.
     */
    val customType: String?,

    /**
     * Specifies the access code of the group channel.
     */
    val accessCode: String?,


    /**
     * The survival time of a message, in seconds.
     */
    val messageSurvivalSeconds: Int?,


    /**
     * List of user IDs that will become the operators of a group channel.
     */
    val operatorIds: List<String>?,

    ) : ApiRequest4 {

    /**
     * Built once at construction. The channel URL is percent-encoded before it is put into the
     * endpoint template, so reserved characters in it cannot split the path.
     */
    private val url: String = String.format(ApiEndpoint.GROUPCHANNELS_CHANNELURL.publicUrl(), urlEncode(channelUrl))

    override fun getUrl(): String {
        return url
    }

    /**
     * Each key is written through putValue, so the body holds only the settings given to this
     * request.
     */
    override fun toRequestBody(): RequestBody {
        val params = JsonObject()
        putValue(params, "is_public", public)
        putValue(params, "is_distinct", distinct)
        putValue(params, "is_discoverable", discoverable)
        putValue(params, "name", name)
        putValue(params, "cover_url", coverUrl)
        putValue(params, "data", data)
        putValue(params, "custom_type", customType)
        putValue(params, "access_code", accessCode)
        putValue(params, "message_survival_seconds", messageSurvivalSeconds)
        putValue(params, "operator_ids", operatorIds)
        return params.toRequestBody()
    }

    /**
     * Retrying is off for this update request.
     */
    private val retryable = false

    override fun isRetryable(): Boolean {
        return retryable
    }
}
