/*
 * Callable that passes the captured channel and message to onMessageUpdated on whichever
 * ChannelMessageHandler it is invoked with.
 */
package app.chat.send

import app.broadcast.dispatch.ChannelMessageHandler
import app.channel.BaseChannel
import app.emoji.BaseMessage

internal class OpenChannelMessageBroadcast(private val channel: BaseChannel, private val message: BaseMessage) : (ChannelMessageHandler) -> Unit {

	override fun invoke(broadcast: ChannelMessageHandler) {
		broadcast.onMessageUpdated(channel, message)
	}
}
