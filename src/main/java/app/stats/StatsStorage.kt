/*
 * Persists stats state in a private SharedPreferences file: a device id, the time of the last
 * successful send, a counter, and the stat JSON strings as one string set. Each write replaces the
 * whole set, so callers read it, change it and write it back.
 */
package app.stats

import android.content.Context
import android.content.SharedPreferences
import androidx.core.content.edit
import app.events.GsonHolder
import app.log.Logger
import com.google.gson.JsonObject
import java.util.UUID

internal class StatsStorage(context: Context) {

    private val preferences: SharedPreferences =
        context.getSharedPreferences("com.sendbird.sdk.messaging.stats_preference", Context.MODE_PRIVATE)

    /**
     * Created and saved on the first read, so later reads return the same id.
     */
    val deviceId: String
        get() = preferences.getString(PREFERENCE_KEY_DEVICE_ID, null)
            ?: UUID.randomUUID().toString().also {
                preferences.edit().putString(PREFERENCE_KEY_DEVICE_ID, it).apply()
            }

    val lastSentAt: Long
        get() = preferences.getLong(PREFERENCE_KEY_LAST_SENT_AT, 0L)

    val statCount: Int
        get() = preferences.getInt(PREFERENCE_KEY_STAT_COUNT, 0)

    /**
     * Because stats form a set, a stat whose JSON equals a stored one adds no entry, yet the count
     * still rises by one.
     */
    fun putStat(stat: JsonObject) {
        Logger.debug("putStat(stat: $stat)")
        val stats = getStats()

        stats.add(GsonHolder.gson.toJson(stat))
        val count = statCount + 1

        preferences.edit {
            putStringSet(PREFERENCE_KEY_STATS, stats)
            putInt(PREFERENCE_KEY_STAT_COUNT, count)
        }
    }

    fun putStats(stats: List<JsonObject>) {
        preferences.edit {
            // Replaces the stored set outright; the count is added to, not reset.
            putStringSet(PREFERENCE_KEY_STATS, stats.map { GsonHolder.gson.toJson(it) }.toMutableSet())
            putInt(PREFERENCE_KEY_STAT_COUNT, statCount + stats.size)
        }
    }

    fun getStats(): MutableSet<String> {
        // A copy is returned because the set from getStringSet must not be modified.
        return preferences.getStringSet(PREFERENCE_KEY_STATS, mutableSetOf())?.toMutableSet()
            ?: mutableSetOf()
    }

    fun updateLastSentAt(sentAt: Long = System.currentTimeMillis()) {
        Logger.debug("updateLastSentAt()")

        // The stored time only moves forward; an equal or earlier sentAt is ignored.
        if (lastSentAt >= sentAt) return

        preferences.edit {
            putLong(PREFERENCE_KEY_LAST_SENT_AT, sentAt)
        }
    }

    fun clearStatsData() {
        Logger.debug("clearStats()")

        preferences.edit {
            remove(PREFERENCE_KEY_STATS)
            putInt(PREFERENCE_KEY_STAT_COUNT, 0)
        }
    }

    fun clearAll() {
        Logger.debug("clearAll()")

        preferences.edit {
            // Removes every key, the device id included, so the next deviceId read creates a new
            // one.
            clear()
        }
    }

    companion object {
        private const val PREFERENCE_KEY_DEVICE_ID = "PREFERENCE_KEY_DEVICE_ID"
        private const val PREFERENCE_KEY_STATS = "PREFERENCE_KEY_STATS"
        private const val PREFERENCE_KEY_LAST_SENT_AT = "PREFERENCE_KEY_LAST_SENT_AT"
        private const val PREFERENCE_KEY_STAT_COUNT = "PREFERENCE_KEY_STAT_COUNT"
    }
}
