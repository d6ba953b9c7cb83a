/*
 * Records one web socket connection attempt as a WS_CONNECT stat, with the host, whether it
 * succeeded, its latency and an optional error.
 */
package app.stats

import app.util.putValue
import com.google.gson.JsonObject

internal class WebSocketConnectionStat(
    val hostUrl: String,
    val isSucceeded: Boolean,
    val latency: Long,
    val errorCode: Int?,
    val errorDescription: String?
) : BaseStat(StatType.WS_CONNECT) {

    /**
     * Uses the same layout as the API result stat, with host_url in place of endpoint and no
     * method.
     */
    override fun toJsonObject(): JsonObject {
        val data = JsonObject().apply {
            addProperty("host_url", hostUrl)
            addProperty("success", isSucceeded)
            addProperty("latency", latency)
            putValue("error_code", errorCode)
            putValue("error_description", errorDescription)
        }

        return super.toJsonObject().apply {
            add("data", data)
        }
    }

    /**
     * The inherited timestamp takes no part, so equal attempts at different times compare equal.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is WebSocketConnectionStat) return false

        if (hostUrl != other.hostUrl) return false
        if (isSucceeded != other.isSucceeded) return false
        if (latency != other.latency) return false
        if (errorCode != other.errorCode) return false
        if (errorDescription != other.errorDescription) return false

        return true
    }

    /**
     * Built from the same fields as equals, so equal stats hash alike.
     */
    override fun hashCode(): Int {
        var result = hostUrl.hashCode()
        result = 31 * result + (if (isSucceeded) 1 else 0)
        result = 31 * result + latency.hashCode()
        result = 31 * result + (errorCode?.hashCode() ?: 0)
        result = 31 * result + (errorDescription?.hashCode() ?: 0)
        return result
    }

    override fun toString(): String {
        return "WebSocketConnectionStat(hostUrl=$hostUrl, isSucceeded=$isSucceeded, latency=$latency, errorCode=$errorCode, errorDescription=$errorDescription)"
    }
}
