/*
 * Callable that reports the captured message as updated in the captured channel to whichever
 * ChannelMessageHandler it receives.
 */
package app.chat.send

import app.broadcast.dispatch.ChannelMessageHandler
import app.channel.BaseChannel
import app.emoji.BaseMessage

internal class UpdatedMessageBroadcast(private val channel: BaseChannel, private val message: BaseMessage) : (ChannelMessageHandler) -> Unit {

	override fun invoke(broadcast: ChannelMessageHandler) {
		broadcast.onMessageUpdated(channel, message)
	}
}
