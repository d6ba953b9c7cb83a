package app.error

/**
 * Thrown when a connection must be made first.
 */
class ConnectionNotMadeException(additionalMessage: String, cause: Throwable? = null): ChatException(
        "Connection must be made. $additionalMessage",
        cause,
        800101
)
