/*
 * Turns the server's reply to a file send into a callback call with a message, an error and a
 * fromFallbackApi flag. A PayloadMessage reply is built into a FileMessage, its poll is refreshed
 * from the cache, and the current user's and the sender member's properties are updated. For group
 * channels the last message, channel cache and message cache are written before handlers are
 * notified. A ChatException during that work, a reply of another type, or a failed response yields
 * a FAILED copy of the pending message instead.
 */
package app.chat.send

import app.broadcast.dispatch.ChannelCommandProcessor
import app.channel.BaseChannel
import app.chat.command.BaseCommand
import app.chat.command.PayloadMessage
import app.chat.command.SendCommand
import app.channel.GroupChannel
import app.emoji.BaseMessage
import app.emoji.FileMessage
import app.emoji.SendingStatus
import app.emoji.UserMessage
import app.error.ChatException
import app.error.MalformedDataException
import app.log.Logger
import app.util.Response
import net.ws.client.ResponseHandler

internal class SendResultHandler<T>(
    private val command: SendCommand,
    private val processor: ChannelCommandProcessor,
    private val channel: BaseChannel,
    private val callback: (BaseMessage?, ChatException?, Boolean) -> Unit,
    private val sender: PendingMessageSender,
    private val message: FileMessage,
) : ResponseHandler<BaseCommand> {

    override fun onResult(result: Response<out BaseCommand>) {
        when (result) {
            is Response.Success -> when (result.value) {
                is PayloadMessage -> try {
                    // This shadows the constructor's command, so command.payload and
                    // command.isSilent below refer to the received reply, not to the SendCommand
                    // that was sent.
                    val command = result.value
                    Logger.dev("handleNewMessageSent(command: $command, channel: ${channel.toDebugString()})")
                    val createdMessage = BaseMessage.createMessage(
                        channel.context,
                        command
                    )
                    // The exception thrown here is caught by the catch below, which turns it into
                    // a failed send carrying this MalformedDataException.
                    if (createdMessage !is FileMessage) {
                        val error = MalformedDataException(
                            "Failed to create BaseMessage " +
                                    "in handleNewMessageResponse() with command [${command.payload}]"
                        )
                        Logger.warn(error.message)
                        throw error
                    }

                    // For non-ephemeral channels with caching enabled, the poll is swapped for its
                    // cached copy when one exists.
                    if (channel.context.enabled
                        && !channel.isEphemeral
                        && createdMessage is UserMessage
                    ) {
                        createdMessage.getPoll()?.let { processor.pollCacheManager.updatePoll(it) }
                            ?.also { createdMessage.setPoll(it) }
                    }

                    // belongsTo decides whether the new message was sent by the subscribed user,
                    // and only then is that user's stored profile refreshed from the message's
                    // sender.
                    val user = channel.context.subscription
                    val sent = BaseMessage.belongsTo(createdMessage, user)
                    if (sent) {
                        createdMessage.sender?.let { sender ->
                            user?.updateProperties(sender)
                        }
                    }
                    // The sender is looked up among the channel's members by userId; when both
                    // exist, the member record takes the sender's latest properties.
                    if (channel is GroupChannel) {
                        val currentUser = createdMessage.sender
                        val query = channel.getMember(currentUser?.userId)
                        currentUser?.let {
                            query?.updateProperties(currentUser)
                        }

                        // updateLastMessage reports whether the channel changed, and that flag
                        // gates both the channel cache write and the ChannelUpdateBroadcast, so an
                        // unchanged channel triggers neither.
                        val channelUpdated = channel.updateLastMessage(createdMessage)
                        if (channelUpdated) {
                            processor.channelCacheManager.upsertChannel(channel)
                        }

                        // Non-ephemeral channels also store the message itself locally.
                        if (!channel.isEphemeral) {
                            processor.channelCacheManager.upsertMessages(
                                listOf(
                                    createdMessage
                                )
                            )
                        }
                        // The sent event goes to the processor's internal handlers, while the
                        // channel update below is broadcast to every handler.
                        processor.channelHandlers.forEachListener(
                            MessageSentBroadcast(
                                channel,
                                createdMessage
                            )
                        )

                        if (channelUpdated) {
                            processor.broadcast(ChannelUpdateBroadcast(channel))
                        }
                    }
                    val success = Response.Success(createdMessage)
                    // fromFallbackApi mirrors the received reply's isSilent flag and is passed
                    // unchanged to the callback.
                    val fromFallbackApi = command.isSilent
                    Logger.dev("send command result: $success, fromFallbackApi: $fromFallbackApi")
                    // SUCCEEDED is set only after all the cache and listener work above completed
                    // without a ChatException.
                    success.value.sendingStatus = SendingStatus.SUCCEEDED
                    callback(success.value, null, fromFallbackApi)
                } catch (e: ChatException) {
                    val failed: Response<FileMessage> = Response.Failure(e)
                    // result.value is the received PayloadMessage, so its isSilent still decides
                    // fromFallbackApi on this failure path.
                    val fromFallbackApi = result.value.isSilent
                    Logger.dev("send command result: $failed, fromFallbackApi: $fromFallbackApi")

                    when (failed) {
                        is Response.Success -> {
                            val event = failed.value
                            (event as FileMessage).sendingStatus = SendingStatus.SUCCEEDED
                            callback(event, null, fromFallbackApi)
                        }

                        is Response.Failure -> {
                            // The failed event is rebuilt from the JSON of the pending message
                            // given to the constructor, not from the server's reply, so it keeps
                            // the local fields while carrying FAILED status.
                            val event =
                                FileMessage(sender.context, message.toJson())
                            event.sendingStatus = SendingStatus.FAILED
                            // Example: a silent reply that fails while sender.context reports no
                            // network yields a ChatException with code 800200 in place of the
                            // caught error, and otherwise the caught error passes through.
                            val error = if (fromFallbackApi && !sender.context.isNetworkConnected) {
                                ChatException(
                                    "Internet is not available when trying to send the file message.",
                                    800200
                                )
                            } else {
                                failed.error
                            }
                            // The copy's errorCode always matches the error handed to the
                            // callback.
                            event.errorCode = error.errorCode
                            callback(event, error, fromFallbackApi)
                        }
                    }
                }
                else -> {
                    // Any successful reply that is not a PayloadMessage counts as malformed, and
                    // the message names the requestId of the SendCommand given to the constructor.
                    val error = MalformedDataException(
                        "Failed to parse response in sendMessage(). " +
                                "sendCommand=${command.requestId}, received=${result.value}"
                    )
                    Logger.warn(error.message)
                    val failed: Response<FileMessage> = Response.Failure(error)
                    // With fromFallbackApi fixed to false, the offline substitution below never
                    // applies, so the callback always gets this MalformedDataException.
                    val fromFallbackApi = false
                    Logger.dev("send command result: $failed, fromFallbackApi: $fromFallbackApi")
                    when (failed) {
                        is Response.Success -> {
                            val event = failed.value
                            (event as FileMessage).sendingStatus = SendingStatus.SUCCEEDED
                            callback(event, null, fromFallbackApi)
                        }

                        is Response.Failure -> {
                            val event =
                                FileMessage(sender.context, message.toJson())
                            event.sendingStatus = SendingStatus.FAILED
                            val error = if (fromFallbackApi && !sender.context.isNetworkConnected) {
                                ChatException(
                                    "Internet is not available when trying to send the file message.",
                                    800200
                                )
                            } else {
                                failed.error
                            }
                            event.errorCode = error.errorCode
                            callback(event, error, fromFallbackApi)
                        }
                    }
                }
            }

            is Response.Failure -> {
                // For a failed response the flag comes from the Failure itself rather than from a
                // reply payload.
                val fromFallbackApi = result.fromFallbackApi
                Logger.dev("send command result: $result, fromFallbackApi: $fromFallbackApi")
                when (result) {
                    is Response.Success<*> -> {
                        val event = result.value as FileMessage
                        event.sendingStatus = SendingStatus.SUCCEEDED
                        callback(event, null, fromFallbackApi)
                    }

                    is Response.Failure -> {
                        // Failure is shaped as in the other branches: a FAILED copy of the pending
                        // message, with the error swapped for code 800200 only when
                        // fromFallbackApi is set and the network is down.
                        val event =
                            FileMessage(sender.context, message.toJson())
                        event.sendingStatus = SendingStatus.FAILED

                        val error = if (fromFallbackApi && !sender.context.isNetworkConnected) {
                            ChatException(
                                "Internet is not available when trying to send the file message.",
                                800200
                            )
                        } else {
                            result.error
                        }
                        event.errorCode = error.errorCode
                        callback(event, error, fromFallbackApi)
                    }
                }
            }
        }
    }
}
