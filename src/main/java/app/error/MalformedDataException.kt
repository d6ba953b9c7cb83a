package app.error

/**
 * Thrown when data is malformed.
 */
class MalformedDataException(additionalMessage: String, cause: Throwable? = null): ChatException(
        "Malformed data. $additionalMessage",
        cause,
        800130
)
