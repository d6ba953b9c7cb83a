package app.error

/**
 * Will be thrown when an error occurs.
 * Each exception has `code` values that can be used to identify the type of exception.
 */
open class ChatException : Exception {
  /**
   * Used to identify errors depending on the type of exception.
   */
  val errorCode: Int

  /**
   * Wraps a cause without its own message; a zero code falls back to the cause's code when the
   * cause is a ChatException.
   */
  constructor(
      cause: Throwable,
      code: Int = 0
  ) : super(cause) {
    // Zero means "no code given": a wrapped ChatException's code is kept, otherwise the result
    // stays 0.
    errorCode =
        if (code != 0) code else (cause as? ChatException)?.errorCode ?: 0
  }

  /**
   * Constructs `ChatException` for given message and error code.
   *
   * @param message Custom message for details
   * @param code Error code
   */
  constructor(
      message: String?,
      code: Int = 0,
  ) : super(
      message
  ) {
    // Stored as given, so 0 here means the exception has no specific error code.
    errorCode = code
  }

  constructor(
      message: String?,
      cause: Throwable?,
      code: Int,
  ) : super(message, cause) {
    // Same fallback as the cause-only constructor: a non-zero code always wins over the cause's
    // code.
    errorCode =
        if (code != 0) code else (cause as? ChatException)?.errorCode ?: 0
  }


  /**
   * Constructs `ChatException` for given message without cause as throwable.
   */
  constructor(message: String?) : this(message, 0)

  /**
   * Returns `true` if this exception's error code indicates login error, `false` otherwise.
   */
  val isLoginError: Boolean
    get() = isLoginErrorCode(errorCode)

  /**
   * Returns `true` if this exception's error code indicates server error, `false` otherwise.
   */
  val isServerError: Boolean
    get() = isServerErrorCode(errorCode)

  /**
   * Returns `true` if this exception's error code indicates session revoked, `false` otherwise.
   */
  val isSessionRevoked: Boolean
    get() = errorCode == 400310

  override fun toString(): String {
    // The label differs from the class name, so log searches must match this text.
    return "SendbirdException{code=$errorCode, message=$message}"
  }

  companion object {
    fun isLoginErrorCode(code: Int): Boolean {
      return code == 400302 || code == 400309
    }

    fun isServerErrorCode(code: Int): Boolean {
      return code == 800502 || code == 800500
    }
  }
}
