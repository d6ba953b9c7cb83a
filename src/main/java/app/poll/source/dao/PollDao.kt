/*
 * Contract for a poll store that looks up polls by id and upserts them.
 */
package app.poll.source.dao

import app.poll.Poll

interface PollDao: Clearable{
    fun findPollById(pollId: Long): Poll?
    fun upsertPoll(poll: Poll): Poll?
}
