/*
 * Handles the result of uploading a file before its message is sent. On success the upload's
 * server-side data is stored on the queued send data. On failure a copy of the message gets
 * CANCELED or FAILED status, is reported through finishFileSend, and its entry is removed from the
 * queue. Either way the channel's next queued send is started.
 */
package app.chat.send

import app.broadcast.dispatch.SendFileMessageData
import app.broadcast.dispatch.ServerSideData
import app.channel.BaseChannel
import app.emoji.FileMessage
import app.emoji.SendingStatus
import app.error.ChatException
import app.error.MalformedDataException
import app.listener.SessionEventHandler
import app.log.Logger
import java.util.concurrent.ConcurrentLinkedQueue

internal class UploadResultHandler(
    private val message: FileMessage,
    private val sender: PendingMessageSender,
    private val handler: SessionEventHandler?,
    private val queue: ConcurrentLinkedQueue<SendFileMessageData>,
    private val data: SendFileMessageData,
    private val channel: BaseChannel
) : (ServerSideData?, ChatException?) -> Unit {
    override fun invoke(serverSideData: ServerSideData?, error: ChatException?) {
        // Success needs both a null error and non-null server data, so an error that arrives
        // together with data still takes the failure path.
        if (error == null && serverSideData != null) {
            Logger.dev("sendFileMessage: upload file succeeded [$${message.getMessageSummary()}]. serverSideData: $serverSideData")
            data.setServerSideData(serverSideData)
        } else {
            // Example: a null error with null serverSideData produces a MalformedDataException, so
            // the failure is still reported with an exception.
            val exception = error ?: MalformedDataException("Failed to parse serverside data from file upload response")

            Logger.dev("sendFileMessage: upload file failed [$${message.getMessageSummary()}]. error: $exception")

            // Error code 800240 is the only one mapped to CANCELED, and every other code yields
            // FAILED.
            val status = if (exception.errorCode == 800240) {
                SendingStatus.CANCELED
            } else {
                SendingStatus.FAILED
            }

            val filteredMessage = FileMessage(sender.context, message.toJson())
            filteredMessage.sendingStatus = status
            filteredMessage.errorCode = exception.errorCode

            // For code 800260 the copy's create params drop their file URL or file before the copy
            // is reported.
            if (exception.errorCode == 800260) {
                filteredMessage.messageCreateParams?.clearFileUrlOrFile()
            }
            sender.finishFileSend(message, filteredMessage, exception, handler)

            // Removal runs under the queue's monitor, so it cannot interleave with other blocks
            // synchronized on the same queue object.
            synchronized(queue) {
                queue.remove(data)
            }
        }
        // This runs on both paths, so a failed upload does not stall later sends queued for this
        // channel.
        sender.sendNextQueued(channel)
    }
}
