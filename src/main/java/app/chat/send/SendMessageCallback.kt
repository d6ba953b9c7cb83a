/*
 * Handles the server's reply to a message send and ends with a final UserMessage or an error for
 * the caller. A reply of type PayloadMessage is turned into a UserMessage and merged with the
 * cached poll. It is then used to refresh the current user and the group member, stored in the
 * channel cache and announced to channel listeners. A malformed reply, a caught ChatException and
 * a failed response all go to PendingMessageSender.finishUserSend with a FAILED clone of the
 * pending message. A successful silent reply defers the handler call through scheduleCallback
 * instead of calling it at once.
 */
package app.chat.send

import app.broadcast.dispatch.ChannelCommandProcessor
import app.channel.BaseChannel
import app.channel.GroupChannel
import app.chat.command.BaseCommand
import app.chat.command.PayloadMessage
import app.chat.command.SendCommand
import app.emoji.BaseMessage
import app.emoji.SendingStatus
import app.emoji.UserMessage
import app.error.ChatException
import app.error.MalformedDataException
import app.listener.AckHandler
import app.log.Logger
import app.util.Response
import net.ws.client.ResponseHandler

/**
 * pendingMessage is the locally created message awaiting its acknowledgement; this callback
 * changes only its clones, so failure reports carry a copy with FAILED status and the error code.
 */
internal class SendMessageCallback<T>(
	private val sendCommand: SendCommand,
	private val processor: ChannelCommandProcessor,
	private val channel: BaseChannel,
	private val messageSender: PendingMessageSender,
	private val handler: AckHandler?,
	private val pendingMessage: UserMessage,
) : ResponseHandler<BaseCommand> {

	override fun onResult(result: Response<out BaseCommand>) {
		when (result) {
			is Response.Success<*> -> {
				// A reply of any other command type counts as malformed, and the send fails
				// without touching the channel, caches or listeners.
				val command = result.value as? PayloadMessage
				if (command == null) {
					val exception = MalformedDataException("Failed to parse response in sendMessage(). sendCommand=${sendCommand.requestId}, received=${result.value}")
					Logger.warn(exception.message)
					val error: Response<UserMessage> = Response.Failure(exception)

					Logger.dev("send command result: $error, fromFallbackApi: false")

					if (error is Response.Success) {
						error.value.sendingStatus = SendingStatus.SUCCEEDED
						error.value.let { handler?.onResult(it, null) }
					} else if (error is Response.Failure) {
						// If the clone is not a UserMessage, the safe casts leave it null and
						// finishUserSend receives null as the failed copy.
						val message = BaseMessage.clone(pendingMessage) as? UserMessage
						message?.sendingStatus = SendingStatus.FAILED
						message?.errorCode = error.error.errorCode
						messageSender.finishUserSend(pendingMessage, message, error.error, handler)
					}
					return
				}

				try {
					Logger.dev("handleNewMessageSent(command: $command, channel: ${channel.url})")
					// A ChatException raised anywhere in this block is turned into a failed send
					// by the catch below.
					val message = BaseMessage.createMessage(channel.context, command)
					if (message !is UserMessage) {
						val exception = MalformedDataException("Failed to create BaseMessage in handleNewMessageResponse() with command [${command.payload}]")
						Logger.warn(exception.message)
						throw exception
					}

					// Replace the attached data with the locally cached version
					if (channel.context.enabled && channel.isMessageCacheSupported) {
						// A non-null result from updatePoll replaces the poll that came in the
						// reply; a null result leaves the reply's poll in place.
						val attachment = message.getPoll()?.let { processor.pollCacheManager.updatePoll(it) }
						if (attachment != null) {
							message.setPoll(attachment)
						}
					}

					val currentUser = channel.context.subscription
					// The subscription is refreshed from the reply's sender data only when the
					// message belongs to the current user and both are non-null.
					if (BaseMessage.belongsTo(message, currentUser)) {
						val sender = message.sender
						if (sender != null && currentUser != null) {
							currentUser.updateProperties(sender)
						}
					}

					if (channel is GroupChannel) {
						val sender = message.sender
						// getMember receives null when the message has no sender; the member
						// update runs only if both sender and member exist.
						val member = channel.getMember(sender?.userId)
						if (sender != null && member != null) {
							member.updateProperties(sender)
						}
						// The channel row is re-saved, and onChannelChanged broadcast, only when
						// updateLastMessage reports that the last message changed.
						val lastMessageUpdated = channel.updateLastMessage(message)
						if (lastMessageUpdated) {
							processor.channelCacheManager.upsertChannel(channel)
						}
						if (channel.isMessageCacheSupported) {
							processor.channelCacheManager.upsertMessages(listOf(message))
						}
						// onMessageSent goes out before the onChannelChanged broadcast, so
						// listeners see the new message first.
						processor.channelHandlers.forEachListener { it.onMessageSent(channel, message) }
						if (lastMessageUpdated) {
							processor.broadcast { it.onChannelChanged(channel) }
						}
					}

					val response = Response.Success(message)

					Logger.dev("send command result: $response, fromFallbackApi: ${command.isSilent}")

					// Status is set before either delivery path, so the handler sees SUCCEEDED
					// whether it is called now or later.
					response.value.sendingStatus = SendingStatus.SUCCEEDED

					// Handle pending messages
					if (command.isSilent) {
						// The acknowledgement is deferred: PendingMessageSender receives the
						// message and a ResultNotifier to run later, and the handler is not called
						// here.
						messageSender.scheduleCallback(response.value, ResultNotifier(handler, response))
						return
					}
					handler?.onResult(response.value, null)
					return
				} catch (exception: ChatException) {
					val error: Response<UserMessage> = Response.Failure(exception)

					Logger.dev("send command result: $error, fromFallbackApi: ${command.isSilent}")

					if (error is Response.Success) {
						error.value.sendingStatus = SendingStatus.SUCCEEDED

						if (command.isSilent) {
							messageSender.scheduleCallback(error.value, ResultNotifier(handler, error))
							return
						}
						handler?.onResult(error.value, null)
					} else if (error is Response.Failure) {
						val message = BaseMessage.clone(pendingMessage) as? UserMessage
						message?.sendingStatus = SendingStatus.FAILED
						message?.errorCode = error.error.errorCode
						messageSender.finishUserSend(pendingMessage, message, error.error, handler)
					}
				}
			}

			is Response.Failure -> {
				// A failed response skips all channel, cache and listener work and goes straight
				// to finishUserSend with the failed clone.
				Logger.dev("send command result: $result, fromFallbackApi: ${result.fromFallbackApi}")

				val message = BaseMessage.clone(pendingMessage) as? UserMessage
				message?.sendingStatus = SendingStatus.FAILED
				message?.errorCode = result.error.errorCode
				messageSender.finishUserSend(pendingMessage, message, result.error, handler)
			}

			else -> {
				// Proceed nothing
			}
		}
	}
}
