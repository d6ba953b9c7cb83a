/*
 * Passes the channel and only the reaction field of the held Reaction, read at invoke time, to the
 * handler's onReactionUpdated.
 */
package app.broadcast.dispatch

import app.channel.BaseChannel
import app.chat.command.Reaction
import app.listener.ChannelHandler

internal class SendMediaMetadata(private val channel: BaseChannel, private val reaction: Reaction): (ChannelHandler) -> Unit {

    override fun invoke(broadcast: ChannelHandler) {
        broadcast.onReactionUpdated(channel, reaction.reaction)
    }
}
