/*
 * Delivers the stored open channel list to the handler's onOpenChannelsRetrieved when applied.
 */
package app.broadcast.dispatch

import app.channel.OpenChannel
import app.listener.OpenChannelHandler

internal class OpenChannelListAction(private val channels: List<OpenChannel>) {
    fun apply(handler: OpenChannelHandler) {
        handler.onOpenChannelsRetrieved(channels)
    }
}
