package app.error

/**
 * Thrown when the server is unreachable.
 */
class ServerUnreachableException (additionalMessage: String, cause: Throwable? = null) : ChatException(
  "Server is unreachable. $additionalMessage",
  cause,
  800120
)
