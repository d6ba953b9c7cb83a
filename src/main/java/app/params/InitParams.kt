package app.params

import android.content.Context
import app.core.LogLevel

/**
 * Represents the initialization parameters of the SDK.
 *
 * @property appId The application ID.
 * @property context The [Context] object that is needed for initialization.
 * @property useCaching `true` to use the local cache, otherwise `false`.
 * @property logLevel The initial [LogLevel].
 * @property isForeground Whether the connection is in the foreground, otherwise background.
 * @property fullAppVersion The version of this application.
 */
data class InitParams @JvmOverloads constructor(
    val appId: String,
    val context: Context,
    val useCaching: Boolean,
    val logLevel: LogLevel = LogLevel.WARN,
    val isForeground: Boolean = false,
    private val fullAppVersion: String? = null
) {
    // The application version, cut to at most 30 characters.
    val appVersion: String?
        get() = fullAppVersion?.substring(0, minOf(fullAppVersion.length, 30))

    /**
     * Prints the full version string, not the 30-character appVersion, so the log shows exactly
     * what was passed in.
     */
    override fun toString(): String {
        return "InitParams(appId=$appId, context=$context, useCaching=$useCaching, logLevel=$logLevel, isForeground=$isForeground, appVersion=$fullAppVersion)"
    }
}
