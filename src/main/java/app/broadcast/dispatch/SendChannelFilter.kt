/*
 * Holds one PollUpdateEvent, and when applied to a ChannelHandler it passes that event as is to
 * onEventReceived.
 */
package app.broadcast.dispatch

import app.listener.ChannelHandler
import app.poll.PollUpdateEvent

internal class SendChannelFilter(private val pollUpdate: PollUpdateEvent): (ChannelHandler) -> Unit {

    override fun invoke(broadcast: ChannelHandler) {
        broadcast.onEventReceived(pollUpdate)
    }
}
