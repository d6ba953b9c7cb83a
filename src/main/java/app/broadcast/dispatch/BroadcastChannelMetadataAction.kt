/*
 * Hands the stored channel and message to the handler's onMessageUpdated each time apply is
 * called.
 */
package app.broadcast.dispatch

import app.channel.BaseChannel
import app.emoji.BaseMessage
import app.listener.ChannelHandler

internal class BroadcastChannelMetadataAction(private val channel: BaseChannel, private val message: BaseMessage) {
    fun apply(handler: ChannelHandler) {
        handler.onMessageUpdated(channel, message)
    }
}
