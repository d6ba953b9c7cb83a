/*
 * Handles the server's reply to a message edit and reports the edited UserMessage, or the error,
 * to the optional AckHandler. A reply of type UserMessageCommand is turned into a UserMessage,
 * merged with the cached poll and used to refresh the current user. In a GroupChannel the message
 * is also cached, may replace the last message, and is announced through UpdatedMessageBroadcast.
 * ChannelBroadcast follows only when the last message changed; in an OpenChannel only
 * OpenChannelMessageBroadcast is sent. There is no pending message or scheduler: every failure
 * reaches the handler as onResult(null, error).
 */
package app.chat.send

import app.broadcast.dispatch.ChannelCommandProcessor
import app.channel.BaseChannel
import app.channel.GroupChannel
import app.channel.OpenChannel
import app.chat.command.UpdateCommand
import app.chat.command.BaseCommand
import app.chat.command.UserMessageCommand
import app.emoji.BaseMessage
import app.emoji.UserMessage
import app.error.ChatException
import app.error.MalformedDataException
import app.listener.AckHandler
import app.log.Logger
import app.util.Response
import net.ws.client.ResponseHandler

internal class UpdateMessageCallback<T>(
	private val updateCommand: UpdateCommand,
	private val processor: ChannelCommandProcessor,
	private val channel: BaseChannel,
	private val handler: AckHandler?,
) : ResponseHandler<BaseCommand> {

	override fun onResult(result: Response<out BaseCommand>) {
		when (result) {
			is Response.Success<*> -> {
				// Any other reply type is reported to the handler as a MalformedDataException
				// naming the request id.
				val command = result.value as? UserMessageCommand
				if (command == null) {
					val exception = MalformedDataException("Failed to parse response in updateMessage(). updateCommand=${updateCommand.requestId}, received=${result.value}")
					Logger.warn(exception.message)
					val error: Response<UserMessage> = Response.Failure(exception)

					if (error is Response.Success) {
						handler?.onResult(error.value, null)
					} else if (error is Response.Failure) {
						handler?.onResult(null, error.error)
					}
					return
				}

				try {
					Logger.dev("handleUpdateMessageResponse(command: $command, channel: ${channel.url})")
					// A ChatException raised anywhere in this block reaches the handler as
					// onResult with a null message.
					val message = BaseMessage.createMessage(channel.context, command)
					if (message !is UserMessage) {
						val exception = MalformedDataException("Failed to create BaseMessage in handleUpdateMessageResponse() with command [${command.payload}]")
						Logger.warn(exception.message)
						throw exception
					}

					// Replace the attached data with the locally cached version
					if (channel.context.enabled && channel.isMessageCacheSupported) {
						// A non-null result from updatePoll replaces the poll that came in the
						// reply.
						val attachment = message.getPoll()?.let { processor.pollCacheManager.updatePoll(it) }
						if (attachment != null) {
							message.setPoll(attachment)
						}
					}

					val currentUser = channel.context.subscription
					if (BaseMessage.belongsTo(message, currentUser)) {
						val sender = message.sender
						if (sender != null && currentUser != null) {
							currentUser.updateProperties(sender)
						}
					}

					if (channel is GroupChannel) {
						val sender = message.sender
						// getMember receives null when the message has no sender; the member
						// update runs only if both exist.
						val member = channel.getMember(sender?.userId)
						if (sender != null && member != null) {
							member.updateProperties(sender)
						}
						if (channel.isMessageCacheSupported) {
							processor.channelCacheManager.upsertMessages(listOf(message))
						}
						// The last message is replaced only by a newer version of the same message
						val lastMessage = channel.lastMessage
						// Example: with lastMessage id 7 at updatedAt 100, an edit of id 7 at 120
						// replaces it, while an edit at 100 or of id 8 leaves it unchanged.
						val lastMessageUpdated = if (lastMessage == null || lastMessage.messageId != message.messageId || lastMessage.updatedAt >= message.updatedAt) {
							false
						} else {
							channel.lastMessage = message
							// The channel is re-saved only when its last message changed, and
							// before any listener hears of the edit.
							processor.channelCacheManager.upsertChannel(channel)
							true
						}
						// Listeners get the message update before the channel-change broadcast.
						processor.channelHandlers.forEachListener(UpdatedMessageBroadcast(channel, message))
						if (lastMessageUpdated) {
							processor.broadcast(ChannelBroadcast(channel))
						}
					} else if (channel is OpenChannel) {
						processor.channelHandlers.forEachListener(OpenChannelMessageBroadcast(channel, message))
					}

					val response = Response.Success(message)
					(handler)?.onResult(response.value, null)
				} catch (exception: ChatException) {
					val error: Response<UserMessage> = Response.Failure(exception)

					if (error is Response.Success) {
						handler?.onResult(error.value, null)
					} else if (error is Response.Failure) {
						handler?.onResult(null, error.error)
					}
				}
			}

			is Response.Failure -> {
				// A failed response skips all cache and listener work.
				handler?.onResult(null, result.error)
			}

			else -> {
				// Proceed nothing
			}
		}
	}
}
