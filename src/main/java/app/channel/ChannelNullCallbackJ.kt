/*
 * Calls onError on the given handler with a null error value.
 */
package app.channel

import app.listener.ErrorHandler

internal object ChannelNullCallbackJ {
    fun deliverNull(handler: ErrorHandler) {
        handler.onError(null)
    }
}
