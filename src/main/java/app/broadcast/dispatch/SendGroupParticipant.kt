/*
 * Passes the channel, cast to GroupChannel, together with one User and one ChannelQuery to
 * onUserInvited; any other channel type throws ClassCastException.
 */
package app.broadcast.dispatch

import app.channel.BaseChannel
import app.channel.GroupChannel
import app.chat.sender.ChannelQuery
import app.chat.sender.User
import app.listener.GroupChannelHandler

internal class SendGroupParticipant(private val channel: BaseChannel, private val user: User, private val query: ChannelQuery): (GroupChannelHandler) -> Unit {

    override fun invoke(broadcast: GroupChannelHandler) {
        broadcast.onUserInvited(channel as GroupChannel, user, query)
    }
}
