package chat.request.statistics

import d.m.a.v.w.inbound.ApiRequest3
import api.request.body.ApiEndpoint
import app.util.toJsonArray
import app.util.toRequestBody
import okhttp3.RequestBody
import com.google.gson.JsonObject

/**
 * Wraps a device's collected statistics entries into one JSON body for the statistics endpoint.
 */
internal class DeviceStatsRequest(
    private val deviceId: String,
    val stats: Collection<JsonObject>
) : ApiRequest3 {
    /**
     * A getter, so the endpoint URL is worked out again on each read.
     */
    override val url: String
        get() = ApiEndpoint.SDK_STATISTICS.url(true)

    override val isCurrentUserRequired: Boolean
        get() = false

    /**
     * The body object has "device_id" and a "log_entries" array built from stats, and it is turned
     * into a RequestBody on each read.
     */
    override val body: RequestBody get() {
        val body = JsonObject()
        body.addProperty("device_id", deviceId)
        body.add("log_entries", stats.toJsonArray())
        return body.toRequestBody()
    }
}
