package app.error

/**
 * Thrown when a command received no ack.
 */
class NoAckException(additionalMessage: String, cause: Throwable? = null): ChatException(
        "Command received no ack. $additionalMessage",
        cause,
        800180
)
