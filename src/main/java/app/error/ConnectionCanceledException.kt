package app.error

/**
 * Thrown when the connection has been canceled.
 */
class ConnectionCanceledException(additionalMessage: String, cause: Throwable? = null): ChatException(
        "Connection has been canceled. $additionalMessage",
        cause,
        800102
)
