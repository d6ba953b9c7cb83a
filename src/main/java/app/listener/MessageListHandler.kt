package app.listener

import app.emoji.BaseMessage
import app.error.ChatException

/**
 * The interface to apply to requests that return a [BaseMessage] list.
 */
fun interface MessageListHandler {
    /**
     * A callback for when the result is ready.
     *
     * @param messages    List of retrieved messages.
     * @param e       An exception object to handle errors that occur while the request is in progress.
     */
    fun onResult(messages: List<BaseMessage>?, e: ChatException?)
}
