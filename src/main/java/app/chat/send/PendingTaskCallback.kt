/*
 * Deferred handler call that OrderedSendHandler schedules for fallback-API sends, reporting the
 * message with no error.
 */
package app.chat.send

import app.broadcast.dispatch.SendFileMessageData
import app.emoji.FileMessage

internal class PendingTaskCallback(private val data: SendFileMessageData, private val message: FileMessage?) :
    () -> Unit {
    override fun invoke() {
        data.handler?.onEvent(message, null)
    }
}
