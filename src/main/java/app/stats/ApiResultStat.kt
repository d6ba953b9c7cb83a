/*
 * Records the outcome of one API call as a stat of type API_RESULT, with its endpoint, HTTP
 * method, success flag, latency and optional error.
 */
package app.stats

import app.util.putValue
import com.google.gson.JsonObject

internal class ApiResultStat(
    val endpoint: String,
    val httpMethod: String,
    val isSucceeded: Boolean,
    val latency: Long,
    val errorCode: Int?,
    val errorDescription: String?
) : BaseStat(StatType.API_RESULT) {
    /**
     * Puts these fields under "data" inside the base object, which already carries stat_type and
     * ts.
     */
    override fun toJsonObject(): JsonObject {
        val data = JsonObject().apply {
            addProperty("endpoint", endpoint)
            addProperty("success", isSucceeded)
            addProperty("latency", latency)
            addProperty("method", httpMethod)
            // The two nullable error fields go through putValue instead of addProperty.
            putValue("error_code", errorCode)
            putValue("error_description", errorDescription)
        }

        return super.toJsonObject().apply {
            add("data", data)
        }
    }

    /**
     * Compares every constructor field but not the inherited timestamp, so two calls with the same
     * values at different times are equal.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is ApiResultStat) return false

        if (endpoint != other.endpoint) return false
        if (httpMethod != other.httpMethod) return false
        if (isSucceeded != other.isSucceeded) return false
        if (latency != other.latency) return false
        if (errorCode != other.errorCode) return false
        if (errorDescription != other.errorDescription) return false

        return true
    }

    /**
     * Combines the same fields as equals with the usual 31 multiplier, which keeps it consistent
     * with equals.
     */
    override fun hashCode(): Int {
        var result = endpoint.hashCode()
        result = 31 * result + httpMethod.hashCode()
        result = 31 * result + (if (isSucceeded) 1 else 0)
        result = 31 * result + latency.hashCode()
        result = 31 * result + (errorCode?.hashCode() ?: 0)
        result = 31 * result + (errorDescription?.hashCode() ?: 0)
        return result
    }

    override fun toString(): String {
        return "ApiResultStat(endpoint=$endpoint, httpMethod=$httpMethod, isSucceeded=$isSucceeded, latency=$latency, errorCode=$errorCode, errorDescription=$errorDescription)"
    }
}
