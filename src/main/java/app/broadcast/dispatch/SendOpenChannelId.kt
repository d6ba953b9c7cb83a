/*
 * Casts the held channel to OpenChannel and wraps it in a one-element list for
 * onOpenChannelsRetrieved; a non-open channel throws ClassCastException.
 */
package app.broadcast.dispatch

import app.channel.BaseChannel
import app.channel.OpenChannel
import app.listener.OpenChannelHandler

internal class SendOpenChannelId(private val channel: BaseChannel): (OpenChannelHandler) -> Unit {

    override fun invoke(broadcast: OpenChannelHandler) {
        broadcast.onOpenChannelsRetrieved(listOf(channel as OpenChannel))
    }
}
