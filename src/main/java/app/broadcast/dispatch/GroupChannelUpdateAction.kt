/*
 * Reports the stored user to onUserLeft with the channel cast to GroupChannel; a non-group channel
 * throws ClassCastException.
 */
package app.broadcast.dispatch

import app.channel.BaseChannel
import app.channel.GroupChannel
import app.chat.sender.ChannelQuery
import app.listener.GroupChannelHandler

internal class GroupChannelUpdateAction(private val channel: BaseChannel, private val user: ChannelQuery) {
    fun apply(handler: GroupChannelHandler) {
        handler.onUserLeft(channel as GroupChannel, user)
    }
}
