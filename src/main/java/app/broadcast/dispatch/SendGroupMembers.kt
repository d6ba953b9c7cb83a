/*
 * Reports one onUserJoined call on a GroupChannelHandler for each ChannelQuery, in list order.
 */
package app.broadcast.dispatch

import app.channel.BaseChannel
import app.channel.GroupChannel
import app.chat.sender.ChannelQuery
import app.listener.GroupChannelHandler

internal class SendGroupMembers(private val queries: List<ChannelQuery>, private val channel: BaseChannel): (GroupChannelHandler) -> Unit {

    override fun invoke(broadcast: GroupChannelHandler) {
        // The cast runs once per item, so an empty list makes no calls and never checks the
        // channel type.
        queries.forEach { broadcast.onUserJoined(channel as GroupChannel, it) }
    }
}
