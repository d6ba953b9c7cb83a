package app.listener

import app.emoji.UserMessage
import app.error.ChatException

/**
 * The interface passed in when a [UserMessage] result is returned.
 */
fun interface AckHandler {
    /**
     * A callback for when the result is ready.
     *
     * @param message A result.
     * @param e       An exception object to handle errors that occur while the request is in progress.
     */
    fun onResult(message: UserMessage?, e: ChatException?)
}
