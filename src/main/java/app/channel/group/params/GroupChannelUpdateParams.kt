package app.channel.group.params

import com.chat.android.core.network.request.ApiRequest4
import api.request.body.ApiEndpoint
import app.util.putValue
import app.util.toRequestBody
import app.util.urlEncode
import com.google.gson.JsonObject
import okhttp3.RequestBody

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
        params.putValue("is_public", public)
        params.putValue("is_distinct", distinct)
        params.putValue("is_discoverable", discoverable)
        params.putValue("name", name)
        params.putValue("cover_url", coverUrl)
        params.putValue("data", data)
        params.putValue("custom_type", customType)
        params.putValue("access_code", accessCode)
        params.putValue("message_survival_seconds", messageSurvivalSeconds)
        params.putValue("operator_ids", operatorIds)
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
