/*
 * Forwards the stored channel and counter map to the handler's onMetaCountersUpdated when applied.
 */
package app.broadcast.dispatch

import app.channel.BaseChannel
import app.listener.ChannelHandler

internal class BroadcastChannelTagsAction(private val channel: BaseChannel, private val counters: Map<String, Int>) {
    fun apply(handler: ChannelHandler) {
        handler.onMetaCountersUpdated(channel, counters)
    }
}
