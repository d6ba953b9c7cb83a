/*
 * Captures a channel and a string-to-string map; applied to a ChannelHandler, it passes both
 * unchanged to onMetaDataCreated.
 */
package app.broadcast.dispatch

import app.channel.BaseChannel
import app.listener.ChannelHandler

internal class BroadcastExtras(private val channel: BaseChannel, private val extras: Map<String, String>): (ChannelHandler) -> Unit {

    override fun invoke(broadcast: ChannelHandler) {
        broadcast.onMetaDataCreated(channel, extras)
    }
}
