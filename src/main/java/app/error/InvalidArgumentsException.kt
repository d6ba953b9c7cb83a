package app.error

/**
 * Thrown when given invalid arguments.
 */
class InvalidArgumentsException(additionalMessage: String, cause: Throwable? = null): ChatException(
        "Invalid arguments. $additionalMessage",
        cause,
        800110
)
