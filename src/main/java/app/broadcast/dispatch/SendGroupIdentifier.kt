package app.broadcast.dispatch

import app.channel.BaseChannel
import app.channel.GroupChannel
import app.listener.GroupChannelHandler

/**
 * Wraps the single channel, cast to a GroupChannel, in a one-element list.
 */
internal class SendGroupIdentifier(private val channel: BaseChannel): (GroupChannelHandler) -> Unit {

    override fun invoke(broadcast: GroupChannelHandler) {
        broadcast.onChannelsRetrieved(listOf(channel as GroupChannel))
    }
}
