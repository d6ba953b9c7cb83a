package app.listener

import app.error.ChatException

/**
 * This interface is meant to handle errors. (e.g. as a parameter for a function)
 */
fun interface ErrorHandler {
    /**
     * A callback for when there is an error being occurred.
     *
     * @param e       An exception object to handle errors that occur while the request is in progress.
     */
    fun onError(e: ChatException?)
}
