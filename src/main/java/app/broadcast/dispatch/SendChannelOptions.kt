/*
 * Holds one PollVoteEvent, and when applied to a ChannelHandler it passes that event as is to
 * onTypingStatusUpdated.
 */
package app.broadcast.dispatch

import app.listener.ChannelHandler
import app.poll.PollVoteEvent

internal class SendChannelOptions(private val pollVote: PollVoteEvent): (ChannelHandler) -> Unit {

    override fun invoke(broadcast: ChannelHandler) {
        broadcast.onTypingStatusUpdated(pollVote)
    }
}
