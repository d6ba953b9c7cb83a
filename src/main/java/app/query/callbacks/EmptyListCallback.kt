/*
 * Answers a message list handler at once with an empty list and no error.
 */
package app.query.callbacks

import app.listener.MessageListHandler

internal object EmptyListCallback : (MessageListHandler) -> Unit {

    override fun invoke(handler: MessageListHandler) {
        handler.onResult(emptyList(), null)
    }
}
