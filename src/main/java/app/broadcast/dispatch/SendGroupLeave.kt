/*
 * Applied to a GroupChannelHandler, it casts the held channel to GroupChannel and calls
 * onChannelCreated, so a non-group channel throws ClassCastException.
 */
package app.broadcast.dispatch

import app.channel.BaseChannel
import app.channel.GroupChannel
import app.listener.GroupChannelHandler

internal class SendGroupLeave(private val channel: BaseChannel): (GroupChannelHandler) -> Unit {

    override fun invoke(broadcast: GroupChannelHandler) {
        broadcast.onChannelCreated(channel as GroupChannel)
    }
}
