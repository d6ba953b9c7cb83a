/*
 * Forwards the stored channel and message to the handler's onMessageRead when applied.
 */
package app.broadcast.dispatch

import app.channel.BaseChannel
import app.emoji.BaseMessage
import app.listener.ChannelHandler

internal class BroadcastChannelReadAction(private val channel: BaseChannel, private val message: BaseMessage) {
    fun apply(handler: ChannelHandler) {
        handler.onMessageRead(channel, message)
    }
}
