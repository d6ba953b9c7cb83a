/*
 * Builds an InvalidArgumentsException for empty userIds, logs its message as a warning, then
 * passes it to onError.
 */
package app.channel

import app.error.InvalidArgumentsException
import app.listener.ErrorHandler
import app.log.Logger

internal object EmptyUserIdsErrorHandler {
    fun reportEmptyUserIds(handler: ErrorHandler) {
        val error = InvalidArgumentsException("userIds is empty.")
        Logger.warn(error.message)
        handler.onError(error)
    }
}
