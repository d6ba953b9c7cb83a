/*
 * Defers reporting a user message with its error to an optional AckHandler; nothing happens if the
 * handler is null.
 */
package app.chat.send

import app.emoji.UserMessage
import app.error.ChatException
import app.listener.AckHandler

internal class FailureCallback(
    private val handler: AckHandler?,
    private val message: UserMessage,
    private val error: ChatException
) : () -> Unit {
    override fun invoke() {
        handler?.onResult(message, error)
    }
}
