/*
 * Passes the stored channel to the handler's onChannelChanged when applied.
 */
package app.broadcast.dispatch

import app.channel.BaseChannel
import app.listener.ChannelHandler

internal class BroadcastChannelRemoveAction(private val channel: BaseChannel) {
    fun apply(handler: ChannelHandler) {
        handler.onChannelChanged(channel)
    }
}
