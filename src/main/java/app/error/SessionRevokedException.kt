package app.error

/**
 * Thrown when the session had been revoked.
 */
class SessionRevokedException(additionalMessage: String, cause: Throwable? = null): ChatException(
    "Session had been revoked. $additionalMessage",
    cause,
    400310
)
