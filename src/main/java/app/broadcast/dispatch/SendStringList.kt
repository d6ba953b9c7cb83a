/*
 * Passes the channel and the list of metadata keys, as given, to onMetaDataDeleted in a single
 * call.
 */
package app.broadcast.dispatch

import app.channel.BaseChannel
import app.listener.ChannelHandler

internal class SendStringList(private val channel: BaseChannel, private val keys: List<String>): (ChannelHandler) -> Unit {

    override fun invoke(broadcast: ChannelHandler) {
        broadcast.onMetaDataDeleted(channel, keys)
    }
}
