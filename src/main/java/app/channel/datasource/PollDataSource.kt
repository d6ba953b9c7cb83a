package app.channel.datasource

import app.poll.Poll
import app.poll.PollUpdateEvent
import app.poll.PollVoteEvent

/**
 * Poll storage: lookups, writes and vote or update events each return the resulting poll, or null.
 */
interface PollDataSource {
    /**
     * Load poll
     */
    fun getPollById(pollId: Long): Poll?

    /**
     * Store poll
     */
    fun updatePoll(poll: Poll): Poll?

    /**
     * Clear poll
     */
    fun clearMemoryCache()

    /**
     * Clear all database of polls
     */
    fun clearDb(): Boolean

    /**
     * Vote to the poll option
     */
    fun updateVote(pollEvent: PollVoteEvent): Poll?

    fun deletePoll(pollEvent: PollUpdateEvent): Poll?
}
