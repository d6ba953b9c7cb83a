/*
 * Finishes one file send in a channel's ordered queue by reporting success or failure, then
 * clearing the channel's sending flag and starting the next queued send. Because the next send
 * starts only from here, sends for a channel go out one at a time.
 */
package app.chat.send

import app.broadcast.dispatch.SendFileMessageData
import app.channel.BaseChannel
import app.emoji.FileMessage
import app.emoji.SendingStatus
import app.error.ChatException
import app.log.Logger

internal class OrderedSendHandler(
    private val data: SendFileMessageData,
    private val sender: PendingMessageSender,
    private val channel: BaseChannel
) : (FileMessage?, ChatException?, Boolean) -> Unit {
    override fun invoke(message: FileMessage?, error: ChatException?, fromFallbackApi: Boolean) {
        Logger.dev("sendFileMessageWithOrder: onSent ${message?.getMessageSummary()}, $error")
        when (error) {
            null -> {
                // Fallback-API successes defer the handler call through scheduleCallback with a
                // PendingTaskCallback, while other successes call the handler at once.
                if (fromFallbackApi) {
                    sender.scheduleCallback(message, PendingTaskCallback(data, message))
                } else {
                    data.handler?.onEvent(message, null)
                }
                // Both outcomes clear the channel's sending flag and then start the next queued
                // send for the same channel.
                sender.sendingByChannel[channel] = false
                sender.sendNextQueued(channel)
            }

            else -> {
                // On error, a FAILED copy of the temporary message carrying the error code goes to
                // finishFileSend together with the original temporary message.
                val filteredMessage =
                    FileMessage(sender.context, data.tempFileMessage.toJson()).apply {
                        sendingStatus = SendingStatus.FAILED
                        errorCode = error.errorCode
                    }
                sender.finishFileSend(data.tempFileMessage, filteredMessage, error, data.handler)
                sender.sendingByChannel[channel] = false
                sender.sendNextQueued(channel)
            }
        }
    }
}
