package app.listener

import app.error.ChatException

/**
 * This interface is meant to handle results. (e.g. as a parameter for a function)
 */
fun interface StringListHandler {
    /**
     * A callback for when the result is ready.
     *
     * @param strings A result.
     * @param e       An exception object to handle errors that occur while the request is in progress.
     */
    fun onResult(strings: List<String>?, e: ChatException?)
}
