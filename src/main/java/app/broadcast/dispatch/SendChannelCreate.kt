/*
 * Holds one channel, and when applied to a ChannelHandler it calls onChannelChanged with it, the
 * same callback SendChannel uses.
 */
package app.broadcast.dispatch

import app.channel.BaseChannel
import app.listener.ChannelHandler

internal class SendChannelCreate(private val channel: BaseChannel): (ChannelHandler) -> Unit {

    override fun invoke(broadcast: ChannelHandler) {
        broadcast.onChannelChanged(channel)
    }
}
