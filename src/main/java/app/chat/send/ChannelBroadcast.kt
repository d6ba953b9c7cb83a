/*
 * Callable that reports the captured channel as changed to whichever ChannelHandler it receives.
 */
package app.chat.send

import app.channel.BaseChannel
import app.listener.ChannelHandler

internal class ChannelBroadcast(private val channel: BaseChannel) : (ChannelHandler) -> Unit {

	override fun invoke(broadcast: ChannelHandler) {
		broadcast.onChannelChanged(channel)
	}
}
