/*
 * Casts the held User to RestrictedUser for onUserUnbanned, so callers must supply a
 * RestrictedUser or invoking it throws ClassCastException.
 */
package app.broadcast.dispatch

import app.channel.BaseChannel
import app.chat.sender.RestrictedUser
import app.chat.sender.User
import app.listener.ChannelHandler

internal class SendTextUpdate(private val channel: BaseChannel, private val user: User): (ChannelHandler) -> Unit {

    override fun invoke(broadcast: ChannelHandler) {
        broadcast.onUserUnbanned(channel, user as RestrictedUser)
    }
}
