/*
 * An output sink that writes one leveled, tagged message and returns an integer.
 */
package app.log

internal interface LogPrinter {
    fun print(level: LogLevel, tag: String, msg: String): Int
}
