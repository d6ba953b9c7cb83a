/*
 * Answers a message list handler with no list and a ChatException saying a query is already in
 * progress.
 */
package app.query.callbacks

import app.error.ChatException
import app.listener.MessageListHandler

internal object QueryInProgressCallback : (MessageListHandler) -> Unit {

    override fun invoke(handler: MessageListHandler) {
        val exception = ChatException("Query in progress.", 800170)
        handler.onResult(null, exception)
    }
}
