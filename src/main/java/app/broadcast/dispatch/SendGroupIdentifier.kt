package app.broadcast.dispatch

import app.channel.BaseChannel
import app.listener.GroupChannelHandler

/**
 * Wraps the single channel in a one-element list; no GroupChannel cast is made here.
 */
internal class SendGroupIdentifier(private val channel: BaseChannel): (GroupChannelHandler) -> Unit {

    override fun invoke(broadcast: GroupChannelHandler) {
        broadcast.onChannelsRetrieved(listOf(channel))
    }
}
