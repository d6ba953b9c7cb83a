/*
 * Defers passing a stored file message and error to an optional SessionEventHandler; with a null
 * handler, invoking does nothing.
 */
package app.chat.send

import app.emoji.FileMessage
import app.error.ChatException
import app.listener.SessionEventHandler

internal class CompletionCallback(
    private val callback: SessionEventHandler?,
    private val message: FileMessage,
    private val error: ChatException
) : () -> Unit {
    override fun invoke() {
        callback?.onEvent(message, error)
    }
}
