package app.listener

import app.emoji.BaseMessage
import app.error.ChatException

/**
 * The interface to apply to the message list request.
 *
 */
interface MessageListCallback {
    /**
     * Delivered when the result is ready.
     *
     * @param messages retrieved messages.
     */
    fun onResult(messages: List<BaseMessage>?, e: ChatException?)

    /**
     * Delivered when messages are retrieved.
     *
     * @param messages retrieved messages.
     */
    fun onMessagesRetrieved(messages: List<BaseMessage>?, e: ChatException?)
}
