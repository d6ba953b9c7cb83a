/*
 * Casts the stored channel to GroupChannel and reports it through onChannelExited; other channel
 * types throw ClassCastException.
 */
package app.broadcast.dispatch

import app.channel.BaseChannel
import app.channel.GroupChannel
import app.listener.GroupChannelHandler

internal class GroupChannelLeaveAction(private val channel: BaseChannel) {
    fun apply(handler: GroupChannelHandler) {
        handler.onChannelExited(channel as GroupChannel)
    }
}
