package app.util

import android.os.Handler
import android.os.Looper
import app.log.Logger
import okhttp3.MediaType
import okhttp3.MediaType.Companion.toMediaType
import java.io.File
import java.net.URLConnection
import java.util.UUID

object CallbackUtils {
    /**
     * Lazy, so the main looper is only looked up on the first post.
     */
    private val mainHandler by lazy { Handler(Looper.getMainLooper()) }

    /**
     * Runs [block] with [handler] unless the handler is null. Callbacks run on the main thread: at
     * once when called there, else posted to it. A callback that throws is logged and does not
     * reach the caller.
     */
    @JvmStatic
    fun <T> dispatch(handler: T?, block: (T) -> Unit) {
        if (handler == null) return
        val task = Runnable {
            try {
                block(handler)
            } catch (e: Exception) {
                Logger.warn(e)
            }
        }
        // On the main thread the callback has run before dispatch returns; from other threads it
        // runs later, after dispatch has returned.
        if (Looper.myLooper() == Looper.getMainLooper()) task.run() else mainHandler.post(task)
    }

    @JvmStatic
    fun jsonMediaType(): MediaType = "application/json; charset=utf-8".toMediaType()

    /**
     * Outside Android's own runtime (a plain JVM) the stack trace is printed by the SDK itself.
     */
    @JvmStatic
    fun shouldUseCustomStackTrace(): Boolean =
        System.getProperty("java.vm.name")?.contains("Dalvik", ignoreCase = true) != true

    /**
     * A fresh id for a request that waits for an ack.
     */
    @JvmStatic
    fun newRequestId(): String = UUID.randomUUID().toString()

    @JvmStatic
    fun getMimeType(file: File): String =
        URLConnection.guessContentTypeFromName(file.name) ?: "application/octet-stream"

    @JvmStatic
    fun getFileSize(file: File): Int = file.length().toInt()
}
