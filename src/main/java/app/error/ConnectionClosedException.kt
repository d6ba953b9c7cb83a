package app.error

/**
 * Thrown when the connection is closed.
 */
class ConnectionClosedException(additionalMessage: String, cause: Throwable? = null): ChatException(
        "Connection closed. $additionalMessage",
        cause,
        800200
)
