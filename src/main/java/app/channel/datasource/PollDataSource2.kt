/*
 * Reads and writes cached polls through the PollDao from the database manager. Each public method
 * hands a lambda that takes the dao to the base class's addDbJob, passing null, the poll itself,
 * or true as the first argument. Clearing goes through addDbJobForced. Vote events change option
 * results on the stored poll. Update events either mark the stored poll as removed or replace it
 * with the event's poll.
 */
package app.channel.datasource

import app.chat.core.AppSession
import app.log.Logger
import app.poll.Poll
import app.poll.PollStatus
import app.poll.PollUpdateEvent
import app.poll.PollVoteEvent
import app.poll.source.dao.PollDao

internal class PollDataSource2(
    override val cacheContext: AppSession,
    override val database: DatabaseManager
) : BaseDataSource<PollDao>(cacheContext, database), PollDataSource {

    override val dao: PollDao?
        get() = database.pollDao

    /**
     * This is empty because the class holds no in-memory state of its own.
     */
    override fun clearMemoryCache() {
    }

    override fun getPollById(pollId: Long): Poll? {
        Logger.dev(">> PollDataSource::getPoll(pollId: $pollId)")
        return addDbJob(null) { getPollById(pollId, it) }
    }

    override fun updatePoll(poll: Poll): Poll? {
        Logger.dev(">> PollDataSource::upsertPoll(poll: $poll)")
        return addDbJob(poll) {
            putPoll(poll, it)
        }
    }

    override fun clearDb(): Boolean {
        Logger.dev(">> PollDataSource::clearAll()")
        return addDbJobForced(true, true) { clearDao(it) }
    }

    override fun updateVote(event: PollVoteEvent): Poll? {
        Logger.dev(">> PollDataSource::updatePollVoteEvent(): $event")
        return addDbJob(null) {
            applyPollVote(event, it)
        }
    }

    /**
     * Every update event is applied here, not only removals. See applyPollUpdate.
     */
    override fun deletePoll(event: PollUpdateEvent): Poll? {
        Logger.dev(">> PollDataSource::updatePollUpdateEvent(): $event")
        return addDbJob(null) {
            applyPollUpdate(event, it)
        }
    }

    // Private
    private fun getPollById(
        pollId: Long,
        dao: PollDao
    ): Poll? {
        return dao.findPollById(pollId)
    }

    private fun putPoll(
        poll: Poll,
        dao: PollDao
    ): Poll? {
        return dao.upsertPoll(poll)
    }

    private fun clearDao(dao: PollDao): Boolean {
        dao.clear()
        return true
    }

    private fun applyPollUpdate(
        event: PollUpdateEvent,
        dao: PollDao
    ): Poll? {
        // An event for a poll that is not stored returns null and saves nothing.
        val poll = dao.findPollById(event.poll.pollId)
            ?: return null
        // A removal always marks and saves the stored copy without any freshness check. If
        // isNewerThan returns true, the stored copy is kept unsaved.
        if (event.status == PollStatus.REMOVED) {
            poll.markRemoved()
            return dao.upsertPoll(poll)
        } else if (poll.isNewerThan(event.poll) == true) {
            // It's newer than event.poll
            return poll
        }
        // The event's poll replaces the stored one when isNewerThan returns false or null.
        return dao.upsertPoll(event.poll)
    }

    private fun applyPollVote(
        event: PollVoteEvent,
        dao: PollDao
    ): Poll? {
        val poll = dao.findPollById(event.pollId)
            ?: return null
        val details = poll.details
        // Without details there are no options to update, so the stored poll is returned as it is.
        if (details == null) {
            Logger.warn("cached poll detail is empty")
            return poll
        }
        var hasChanged = false
        for (opt in details.options) {
            // The non-short-circuit `or` calls applyEvent on every option, even after an earlier
            // option has already changed.
            hasChanged = hasChanged or opt.applyEvent(event)
        }
        if (hasChanged) {
            // store only when its modified
            return dao.upsertPoll(poll)
        }
        return poll
    }
}
