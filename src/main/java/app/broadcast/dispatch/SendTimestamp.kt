/*
 * Holds a channel and a Long timestamp, and when applied to a ChannelHandler it passes both to
 * onMessageDeleted.
 */
package app.broadcast.dispatch

import app.channel.BaseChannel
import app.listener.ChannelHandler

internal class SendTimestamp(private val channel: BaseChannel, private val timestamp: Long): (ChannelHandler) -> Unit {

    override fun invoke(broadcast: ChannelHandler) {
        broadcast.onMessageDeleted(channel, timestamp)
    }
}
