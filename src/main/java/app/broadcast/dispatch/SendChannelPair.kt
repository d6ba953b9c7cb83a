/*
 * Holds a ChannelEvent and, on each invoke, reads its channelUrl() and channelType and passes them
 * to onChannelDeleted.
 */
package app.broadcast.dispatch

import app.listener.ChannelHandler

internal class SendChannelPair(private val event: ChannelEvent): (ChannelHandler) -> Unit {

    override fun invoke(broadcast: ChannelHandler) {
        broadcast.onChannelDeleted(event.channelUrl(), event.channelType)
    }
}
