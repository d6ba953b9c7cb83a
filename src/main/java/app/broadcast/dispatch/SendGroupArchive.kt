/*
 * Applied to a GroupChannelHandler, it casts the held channel to GroupChannel and calls
 * onChannelEntered, so a non-group channel throws ClassCastException.
 */
package app.broadcast.dispatch

import app.channel.BaseChannel
import app.channel.GroupChannel
import app.listener.GroupChannelHandler

internal class SendGroupArchive(private val channel: BaseChannel): (GroupChannelHandler) -> Unit {

    override fun invoke(broadcast: GroupChannelHandler) {
        broadcast.onChannelEntered(channel as GroupChannel)
    }
}
