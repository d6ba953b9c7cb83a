/*
 * Holds one channel, and when applied to a ChannelHandler it calls onChannelUnfrozen with that
 * channel, passing nothing else.
 */
package app.broadcast.dispatch

import app.channel.BaseChannel
import app.listener.ChannelHandler

internal class SendChannelDetach(private val channel: BaseChannel): (ChannelHandler) -> Unit {

    override fun invoke(broadcast: ChannelHandler) {
        broadcast.onChannelUnfrozen(channel)
    }
}
