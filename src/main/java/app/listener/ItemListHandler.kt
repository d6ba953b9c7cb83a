package app.listener

import app.chat.sender.ChannelQuery
import app.error.ChatException

/**
 * The interface to apply to requests that return a [ChannelQuery] list.
 */
fun interface ItemListHandler {
    /**
     * A callback for when the result is ready.
     *
     * @param queries List of retrieved item.
     * @param e       An exception object to handle errors that occur while the request is in progress.
     */
    fun onResult(queries: List<ChannelQuery>?, e: ChatException?)
}
