/*
 * Forwards the stored channel and key list to the handler's onMetaCountersDeleted when applied.
 */
package app.broadcast.dispatch

import app.channel.BaseChannel
import app.listener.ChannelHandler

internal class BroadcastChannelMembersAction(private val channel: BaseChannel, private val keys: List<String>) {
    fun apply(handler: ChannelHandler) {
        handler.onMetaCountersDeleted(channel, keys)
    }
}
