/*
 * Wraps one private SharedPreferences file as a process-wide key-value cache. init must succeed
 * first: until then every put, remove and clear does nothing and every get returns null. Getters
 * also return null for absent keys, so a missing value is distinct from a stored zero, false or
 * empty string.
 */
package app.channel.datasource

import android.content.Context
import android.content.SharedPreferences
import java.util.concurrent.Callable
import java.util.concurrent.Executors
import java.util.concurrent.Future

object PreferenceCache {
    private const val PREFERENCE_NAME = "com.sendbird.sdk.messaging.local_cache_preference"
    /**
     * Assigned only inside init's worker task, and its isInitialized state is the readiness check
     * for every other method.
     */
    private lateinit var preferences: SharedPreferences

    fun putInt(key: String, value: Int) {
        if (isNotInitialized()) return
        preferences.edit().putInt(key, value).apply()
    }

    fun getInt(key: String): Int? {
        if (isNotInitialized()) return null
        // Checking contains first keeps the 0 fallback from ever being returned for a missing key.
        // For example, an unset key gives null while a stored 0 gives 0.
        return if (preferences.contains(key)) preferences.getInt(key, 0) else null
    }

    fun getLong(key: String): Long? {
        if (isNotInitialized()) return null
        return if (preferences.contains(key)) preferences.getLong(key, 0L) else null
    }

    fun putLong(key: String, value: Long) {
        if (isNotInitialized()) return
        preferences.edit().putLong(key, value).apply()
    }

    fun putBoolean(key: String, value: Boolean) {
        if (isNotInitialized()) return
        preferences.edit().putBoolean(key, value).apply()
    }

    fun getBoolean(key: String): Boolean? {
        if (isNotInitialized()) return null
        return if (preferences.contains(key)) preferences.getBoolean(key, false) else null
    }

    fun getString(key: String): String? {
        if (isNotInitialized()) return null
        return if (preferences.contains(key)) preferences.getString(key, "") else null
    }

    private fun isNotInitialized(): Boolean {
        return !::preferences.isInitialized
    }

    // Opens the preferences on a worker thread and waits for it; returns false if that fails.
    @Synchronized
    fun init(context: Context): Boolean {
        // Repeat calls return true at once, and @Synchronized keeps two threads from opening the
        // file at the same time.
        if (::preferences.isInitialized) return true

        // A new single-thread executor is made for each call. The file is opened off the calling
        // thread, but the caller still blocks until it finishes.
        val threadExecutor = Executors.newSingleThreadExecutor()
        try {
            val initResult: Future<Boolean> = threadExecutor.submit(
                    Callable {
                        preferences = context.applicationContext
                                .getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE)
                        true
                    }
            )
            // A failure inside the task shows up here as an ExecutionException, which lands in the
            // catch with preferences still unset.
            initResult.get()
        } catch (e: Exception) {
            return false
        } finally {
            // This sits in finally so the worker thread is released on success, on failure, and on
            // the early return.
            threadExecutor.shutdown()
        }

        return true
    }

    fun putString(key: String, value: String) {
        if (isNotInitialized()) return
        preferences.edit().putString(key, value).apply()
    }

    fun remove(key: String) {
        if (isNotInitialized()) return
        // Absent keys are skipped, so no empty edit is applied.
        if (preferences.contains(key)) preferences.edit().remove(key).apply()
    }

    fun clear() {
        if (isNotInitialized()) return
        // Removes every key in the preference file, not just one entry.
        preferences.edit().clear().apply()
    }
}
