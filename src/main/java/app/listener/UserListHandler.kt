package app.listener

import app.chat.sender.User
import app.error.ChatException

/**
 * This interface is meant to handle results. (e.g. As a parameter for a function)
 */
fun interface UserListHandler {
    /**
     * A callback for when the result is ready.
     *
     * @param users    List of retrieved users.
     * @param e       An exception object to handle errors that occur while the request is in progress.
     */
    fun onResult(users: List<User>?, e: ChatException?)
}
