/*
 * Holds a channel and a User, and when applied to a ChannelHandler it passes both to
 * onUserUnmuted.
 */
package app.broadcast.dispatch

import app.channel.BaseChannel
import app.chat.sender.User
import app.listener.ChannelHandler

internal class SendMessageUpdate(private val channel: BaseChannel, private val user: User): (ChannelHandler) -> Unit {

    override fun invoke(broadcast: ChannelHandler) {
        broadcast.onUserUnmuted(channel, user)
    }
}
