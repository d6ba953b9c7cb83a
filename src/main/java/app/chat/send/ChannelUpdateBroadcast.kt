/*
 * Wraps one channel as a function that calls onChannelChanged with it on each ChannelHandler
 * passed in.
 */
package app.chat.send

import app.channel.BaseChannel
import app.listener.ChannelHandler

class ChannelUpdateBroadcast(
    private val channel: BaseChannel
) : (ChannelHandler) -> Unit {
    override fun invoke(broadcast: ChannelHandler) {
        broadcast.onChannelChanged(channel)
    }
}
