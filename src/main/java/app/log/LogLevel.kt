/*
 * Internal severities whose order values drive Logger's threshold checks, with conversions to and
 * from the public app.core.LogLevel.
 */
package app.log

internal enum class LogLevel(internal val order: Int) {
    INTERNAL(0),
    DEV(1),
    VERBOSE(2),
    DEBUG(3),
    INFO(4),
    WARN(5),
    ERROR(6),
    NONE(Int.MAX_VALUE);

    /**
     * INTERNAL, DEV and VERBOSE all collapse to VERBOSE. Because fromExternalLevel never returns
     * INTERNAL or DEV, a round trip turns DEV into VERBOSE.
     */
    fun toExternalLevel(): app.core.LogLevel = when (this) {
        INTERNAL, DEV, VERBOSE -> app.core.LogLevel.VERBOSE
        DEBUG -> app.core.LogLevel.DEBUG
        INFO -> app.core.LogLevel.INFO
        WARN -> app.core.LogLevel.WARN
        ERROR -> app.core.LogLevel.ERROR
        NONE -> app.core.LogLevel.NONE
    }

    companion object {
        fun fromExternalLevel(level: app.core.LogLevel): LogLevel = when (level) {
            app.core.LogLevel.VERBOSE -> app.log.LogLevel.VERBOSE
            app.core.LogLevel.DEBUG -> app.log.LogLevel.DEBUG
            app.core.LogLevel.INFO -> app.log.LogLevel.INFO
            app.core.LogLevel.WARN -> app.log.LogLevel.WARN
            app.core.LogLevel.ERROR -> app.log.LogLevel.ERROR
            app.core.LogLevel.NONE -> app.log.LogLevel.NONE
        }
    }
}
