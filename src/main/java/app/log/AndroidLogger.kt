/*
 * Prints a message through android.util.Log in pieces of at most 2000 characters, labels each
 * piece after the first with a continuation counter, and maps each internal level onto one Log
 * method.
 */
package app.log

import android.util.Log
import java.util.Locale
import kotlin.math.min

internal class AndroidLogger : LogPrinter {
    override fun print(level: LogLevel, tag: String, msg: String): Int {
        var totalLength = 0
        var incrementalCount = 0
        var offset = 0

        // The message is cut into consecutive slices. For example, 4500 characters give pieces of
        // 2000, 2000 and 500 with counts 0, 1 and 2, and only the last two get a Cont prefix. An
        // empty message skips the loop, prints nothing and returns 0.
        while (offset < msg.length) {
            val maxLogLength = 2000
            val chunkSize = min(msg.length - offset, maxLogLength)
            totalLength += print(level, tag, msg, offset, chunkSize, incrementalCount++)
            offset += chunkSize
        }
        // The result is the sum of the values returned by every Log call made for the pieces.
        return totalLength
    }

    companion object {
        private fun print(
            level: LogLevel,
            tag: String,
            msg: String,
            start: Int,
            length: Int,
            incrementalCount: Int
        ): Int {
            val sb = StringBuilder()
            if (incrementalCount > 0) {
                sb.append(String.format(Locale.US, "Cont(%d) ", incrementalCount))
            }
            sb.append(msg.substring(start, start + length))
            return when (level) {
                LogLevel.VERBOSE -> Log.v(tag, sb.toString())
                // INTERNAL, DEV and DEBUG all share the debug priority.
                LogLevel.DEV, LogLevel.DEBUG, LogLevel.INTERNAL -> Log.d(tag, sb.toString())
                LogLevel.INFO -> Log.i(tag, sb.toString())
                LogLevel.WARN -> Log.w(tag, sb.toString())
                LogLevel.ERROR -> Log.e(tag, sb.toString())
                LogLevel.NONE -> throw IllegalArgumentException(String.format("unexpected level %s in print.", level))
            }
        }
    }
}
