package chat.request.statistics

import api.request.ApiRequest3
import api.request.body.ApiEndpoint
import app.util.toJsonArray
import app.util.toRequestBody
import okhttp3.RequestBody
import com.google.gson.JsonObject

internal class DeviceStatsRequest(
    private val deviceId: String,
    val stats: Collection<JsonObject>
) : ApiRequest3 {
    /**
     * The URL is recomputed on every access because it is a getter, not a stored value.
     */
    override val url: String
        get() = ApiEndpoint.SDK_STATISTICS.url(true)

    override val enabled: Boolean
        get() = false

    override fun getBody(): RequestBody {
        val body = JsonObject()
        body.addProperty("device_id", deviceId)
        // Entries are sent as a JSON array under log_entries. An empty collection produces an
        // empty array rather than omitting the key.
        body.add("log_entries", stats.toJsonArray())
        return body.toRequestBody()
    }
}
