package app.core

/**
 * The log levels an app can choose for the SDK's log, from the most to the least verbose.
 */
enum class LogLevel {
    VERBOSE,
    DEBUG,
    INFO,
    WARN,
    ERROR,
    /**
     * The order matters: entries run from most to least verbose, and NONE is last.
     */
    NONE
}
