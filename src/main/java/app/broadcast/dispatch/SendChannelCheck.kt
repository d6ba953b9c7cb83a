/*
 * Holds one channel, and when applied to a ChannelHandler it calls onChannelFrozen with that
 * channel.
 */
package app.broadcast.dispatch

import app.channel.BaseChannel
import app.listener.ChannelHandler

internal class SendChannelCheck(private val channel: BaseChannel): (ChannelHandler) -> Unit {

    override fun invoke(broadcast: ChannelHandler) {
        broadcast.onChannelFrozen(channel)
    }
}
