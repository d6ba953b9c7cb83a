/*
 * Forwards the stored channel and metadata map to the handler's onMetaDataUpdated when applied.
 */
package app.broadcast.dispatch

import app.channel.BaseChannel
import app.listener.ChannelHandler

internal class BroadcastChannelAttributesAction(private val channel: BaseChannel, private val metaData: Map<String, String>) {
    fun apply(handler: ChannelHandler) {
        handler.onMetaDataUpdated(channel, metaData)
    }
}
