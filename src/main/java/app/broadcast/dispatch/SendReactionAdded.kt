/*
 * Holds a channel and a BaseMessage, and when applied to a ChannelHandler it passes both unchanged
 * to onMessageReceived.
 */
package app.broadcast.dispatch

import app.channel.BaseChannel
import app.emoji.BaseMessage
import app.listener.ChannelHandler

internal class SendReactionAdded(private val channel: BaseChannel, private val message: BaseMessage): (ChannelHandler) -> Unit {

    override fun invoke(broadcast: ChannelHandler) {
        broadcast.onMessageReceived(channel, message)
    }
}
