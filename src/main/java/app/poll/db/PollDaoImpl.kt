/*
 * Keeps polls in a SQLite table, one row per poll id, holding each poll's serialized bytes plus a
 * few plain columns. Writes go through upsertPoll, which tries an insert first and, if that raises
 * an SQLException, reads the stored row, merges the incoming poll into it and updates it inside a
 * transaction. toContentValues builds the column values for a row, and parsePoll rebuilds a Poll
 * from a row's serialized_data blob. Lookups by id skip rows flagged as deleted, but the merge
 * path reads them as well.
 */
package app.poll.db

import android.content.ContentValues
import android.database.Cursor
import android.database.SQLException
import android.database.sqlite.SQLiteDatabase
import app.channel.BaseChannel
import app.channel.GroupChannel
import app.channel.MessageTypeFilter
import app.poll.source.dao.DatabaseAccess
import app.poll.source.dao.PollDao
import app.poll.source.dao.runInTransaction
import app.log.LogTag
import app.log.Logger
import app.chat.send.MessageChunk
import app.sync.keys.SyncKeys
import app.emoji.AdminMessage
import app.emoji.BaseMessage
import app.emoji.FileMessage
import app.emoji.UserMessage
import app.poll.Poll

internal class PollDaoImpl(writer: SQLiteDatabase, reader: SQLiteDatabase) : DatabaseAccess<Poll>(writer, reader), PollDao {
    private val tableName: String = "sendbird_poll_table"

    /**
     * Returns the first row matching pollId, parsed, or null if there is none; fromMergedPoll =
     * true drops the deleted = 0 filter, so the merge path also finds soft-deleted rows.
     */
    private fun getPollInternal(pollId: Long, fromMergedPoll: Boolean): Poll? {
        Logger.dev(LogTag.DB, ">> PollDaoImpl::get(). pollId: $pollId, includeDeleted: $fromMergedPoll")

        val columns = SyncKeys.pollKeys
        val selection: String
        val selectionArgs: Array<String>
        if (fromMergedPoll) {
            selection = "poll_id = ?"
            selectionArgs = arrayOf(pollId.toString())
        } else {
            selection = "poll_id = ? AND deleted = ?"
            selectionArgs = arrayOf(pollId.toString(), "0")
        }
        // No ordering is requested because only the first row of the result is ever read.
        val orderBy: String? = null

        var poll: Poll? = null
        var cursor: Cursor? = null
        try {
            cursor = queryRows(tableName, columns, selection, selectionArgs, orderBy)

            // The early return still runs the finally block below, so the cursor is closed on
            // every path, including when parsing throws.
            if (cursor == null || cursor.count == 0) {
                return poll
            }

            cursor.moveToFirst()
            poll = parsePoll(cursor)

        } finally {
            if (cursor != null && !cursor.isClosed) {
                cursor.close()
            }
        }
        return poll
    }

    /**
     * Public lookup: rows whose deleted column is not 0 are treated as absent.
     */
    override fun findPollById(pollId: Long): Poll? {
        return getPollInternal(pollId, false)
    }

    override fun clear() {
        Logger.dev(LogTag.DB, ">> PollDaoImpl::clear()")
        // A null where clause deletes every row in the table.
        deleteRows(tableName, null, null)
    }

    /**
     * On a successful insert the caller gets back the same poll it passed in; only the fallback
     * path can return a different, merged object.
     */
    override fun upsertPoll(poll: Poll): Poll {
        Logger.dev(LogTag.DB, ">> PollDaoImpl::upsert(): $poll")
        val values = toContentValues(poll)

        try {
            insertRow(tableName, values)
        } catch (e: SQLException) {
            return mergeAndUpdate(poll)
        }

        return poll
    }

    private fun mergeAndUpdate(poll: Poll): Poll {
        Logger.dev(LogTag.DB, ">> PollDaoImpl::update(): $poll")
        // The read, merge and write run in one transaction on the writer, so no other write can
        // land between reading the stored row and updating it.
        return runInTransaction(writer) {
            val details = poll.details
            // Newest timestamp carried by the payload, using the same rule as toContentValues.
            // Example: details.updatedAt 100 with options at 150 and 120 gives 150; with no
            // options, -1 loses to 100; with no details, -1.
            val updatedAtInPayload = if (details != null) {
                Math.max(details.updatedAt, details.options.maxByOrNull { it.updatedAt }?.updatedAt ?: -1L)
            } else {
                -1L
            }

            val updatedPoll = getPollInternal(poll.pollId, true)

            // If no row exists, even a deleted one, nothing is written and the incoming poll is
            // returned unchanged.
            if (updatedPoll == null) {
                return@runInTransaction poll
            }

            val mergedPoll = updatedPoll.mergeWith(poll)

            val values = toContentValues(mergedPoll)
            // With a positive timestamp the update is guarded by the stored updated_at. Example:
            // stored 200 and payload 150 match no row, so the table keeps the newer data. The
            // merged poll is returned either way, even when no row was changed.
            if (updatedAtInPayload > 0) {
                // Perform updates only if the updatedAtInPayload is not older than the cached updatedAt.
                updateRows(
                    tableName, values,
                    "poll_id = ? AND updated_at <= ?",
                    arrayOf(poll.pollId.toString(), updatedAtInPayload.toString())
                )
            } else {
                // A payload without a usable timestamp (0 or less) overwrites the row without any
                // check.
                updateRows(
                    tableName, values,
                    "poll_id = ?",
                    arrayOf(poll.pollId.toString())
                )
            }
            Logger.dev(LogTag.DB, "mergedPoll: $mergedPoll")
            mergedPoll
        }
    }

    /**
     * getColumnIndexOrThrow throws if serialized_data is missing from the cursor's columns, so the
     * query must include that column.
     */
    internal fun parsePoll(cursor: Cursor): Poll? {
        val messageBytes = cursor.getBlob(cursor.getColumnIndexOrThrow("serialized_data"))
        return when (Poll::class) {
            GroupChannel::class -> {
                val groupChannel = BaseChannel.deserialize(messageBytes) as? GroupChannel
                if (groupChannel != null) {
                    val oldest = cursor.getLong(cursor.getColumnIndexOrThrow("synced_range_oldest"))
                    if (oldest > 0) {
                        val latest = cursor.getLong(cursor.getColumnIndexOrThrow("synced_range_latest"))
                        val prevDone = cursor.getInt(cursor.getColumnIndexOrThrow("synced_range_prev_done")) == 1
                        groupChannel.messageChunk = MessageChunk(oldest, latest, !prevDone)
                    }
                }

                groupChannel
            }

            BaseMessage::class -> {
                val baseMessage = BaseMessage.deserialize(messageBytes)
                baseMessage
            }

            // Rebuilds the poll from the blob alone; the other columns are not read on this
            // branch.
            Poll::class -> {
                Poll.deserialize(messageBytes)
            }

            else -> {
                null
            }
        } as? Poll
    }

    /**
     * The map returned here is what insertRow and updateRows write, so its keys must match the
     * table's column names.
     */
    fun toContentValues(content: Poll): ContentValues {
        val values = ContentValues()
        when (Poll::class) {

            GroupChannel::class -> {
                val channel = (content as GroupChannel)
                values.put("channel_url", channel.url)
                values.put("created_at", channel.createdAt)
                values.put("has_last_message", if (channel.lastMessage != null) 1 else 0)
                values.put("is_frozen", if (channel.isFrozen) 1 else 0)
                values.put("is_super", if (channel.isSuper) 1 else 0)
                values.put("is_broadcast", if (channel.isBroadcast) 1 else 0)
                values.put("is_exclusive", if (channel.isExclusive) 1 else 0)
                values.put("is_public", if (channel.isPublic) 1 else 0)
                values.put("custom_type", channel.customType)
                values.put("member_count", channel.memberCount)
                values.put("member_state", channel.myMemberState.value)
                values.put("channel_name", channel.name)
                values.put("last_message_ts", channel.lastMessage?.createdAt ?: channel.createdAt)
                values.put("serialized_data", channel.serializeToBytes())
                values.put("synced_range_oldest", channel.messageChunk?.startTs ?: 0)
                values.put("synced_range_latest", channel.messageChunk?.endTs ?: 0)
                values.put("synced_range_prev_done", if (channel.messageChunk?.isPrevSyncDone == true) 1 else 0)
            }

            BaseMessage::class -> {
                val baseMessage = (content) as BaseMessage
                values.put("channel_url", baseMessage.channelUrl)
                values.put("message_id", baseMessage.messageId)
                values.put("request_id", baseMessage.requestId)
                values.put("created_at", baseMessage.createdAt)
                values.put("updated_at", baseMessage.updatedAt)
                values.put("sending_status", baseMessage.sendingStatus.value)
                values.put("custom_type", baseMessage.customType)
                values.put("sender_user_id", baseMessage.sender?.userId ?: "")
                values.put(
                    "message_type",
                    when (baseMessage) {
                        is UserMessage -> {
                            MessageTypeFilter.USER.value
                        }
                        is FileMessage -> {
                            MessageTypeFilter.FILE.value
                        }
                        is AdminMessage -> {
                            MessageTypeFilter.ADMIN.value
                        }

                        else -> ""
                    }
                )
                values.put("parent_message_id", baseMessage.parentMessageId)
                values.put("is_reply_to_channel", baseMessage.isReplyToChannel)
                if (baseMessage is UserMessage) {
                    values.put("poll_id", baseMessage.getPoll()?.pollId ?: 0)
                } else {
                    values.put("poll_id", 0)
                }
                values.put("serialized_data", baseMessage.serializeToBytes())
                values.put("auto_resend_registered", baseMessage.isAutoResendRegistered)
            }

            // poll_id and title are always set; the blob and both timestamps are set only when
            // details is present.
            Poll::class -> {
                val poll = (content) as Poll
                values.put("poll_id", poll.pollId)
                values.put("title", poll.title)
                val details = poll.details
                if (details != null) {
                    // serialized_data is what parsePoll reads back, so a poll stored without
                    // details has no blob.
                    values.put("serialized_data", poll.toBytes())
                    values.put("created_at", details.createdAt)

                    val updatedAt = details.updatedAt
                    val latestUpdatedAtInOptions: Long = details.options.maxByOrNull { it.updatedAt }?.updatedAt ?: -1L

                    // The stored updated_at is the newest of the poll and its options. Example:
                    // 100 and 150 give 150. This is the value the guarded update in mergeAndUpdate
                    // compares against.
                    values.put("updated_at", Math.max(updatedAt, latestUpdatedAtInOptions))
                }
            }

            else -> {

            }
        }
        // For a poll without details the map has only poll_id and title, so an update with it
        // leaves the other columns unchanged.
        return values
    }
}
