/*
 * Holds a channel and a BaseMessage, and when applied to a ChannelHandler it passes both unchanged
 * to onMessageUpdated.
 */
package app.broadcast.dispatch

import app.channel.BaseChannel
import app.emoji.BaseMessage
import app.listener.ChannelHandler

internal class SendReactionRemoval(private val channel: BaseChannel, private val message: BaseMessage): (ChannelHandler) -> Unit {

    override fun invoke(broadcast: ChannelHandler) {
        broadcast.onMessageUpdated(channel, message)
    }
}
