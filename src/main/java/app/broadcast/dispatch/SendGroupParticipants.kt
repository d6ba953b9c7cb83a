/*
 * Makes a single onUsersInvited call with the channel cast to GroupChannel, the User and the whole
 * ChannelQuery list unsplit; non-group channels throw ClassCastException.
 */
package app.broadcast.dispatch

import app.channel.BaseChannel
import app.channel.GroupChannel
import app.chat.sender.ChannelQuery
import app.chat.sender.User
import app.listener.GroupChannelHandler

internal class SendGroupParticipants(private val channel: BaseChannel, private val user: User, private val queries: List<ChannelQuery>): (GroupChannelHandler) -> Unit {

    override fun invoke(broadcast: GroupChannelHandler) {
        broadcast.onUsersInvited(channel as GroupChannel, user, queries)
    }
}
