/*
 * Base of every stat: its type and its creation time in milliseconds, written as stat_type and ts.
 */
package app.stats

import com.google.gson.JsonObject

internal sealed class BaseStat(val statType: StatType, val timestamp: Long = System.currentTimeMillis()) {
    open fun toJsonObject(): JsonObject {
        return JsonObject().apply {
            addProperty("stat_type", statType.value)
            addProperty("ts", timestamp)
        }
    }
}
