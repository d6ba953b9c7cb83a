package app.listener

import app.chat.sender.User
import app.error.ChatException

/**
 * A callback that handles the results. (e.g. As a parameter for a function)
 */
fun interface UserHandler {
    /**
     * A callback for when the result is ready.
     *
     * @param user A result.
     * @param e       An exception object to handle errors that occur while the request is in progress.
     */
    fun onResult(user: User?, e: ChatException?)
}
