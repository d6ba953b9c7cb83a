/*
 * Holds one channel, and when applied to a ChannelHandler it calls onChannelHidden with that
 * channel.
 */
package app.broadcast.dispatch

import app.channel.BaseChannel
import app.listener.ChannelHandler

internal class SendChannelStop(private val channel: BaseChannel): (ChannelHandler) -> Unit {

    override fun invoke(broadcast: ChannelHandler) {
        broadcast.onChannelHidden(channel)
    }
}
