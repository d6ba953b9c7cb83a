/*
 * Stores and loads group channels in an SQLite table, keeping each channel as a serialized blob
 * plus copies of fields used for filtering and ordering, and columns for the synced message range.
 * toContentValues turns a channel into a row, and cursorToChannel rebuilds it from the blob,
 * reattaching the range from its own columns. Reads go through the reader database and writes
 * through the writer database. Queries select SyncKeys.syncedRangeKeys, which must include the
 * blob and range columns that cursorToChannel reads.
 */
package app.broadcast.dispatch

import android.content.ContentValues
import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import app.channel.BaseChannel
import app.channel.GroupChannel
import app.channel.MessageTypeFilter
import app.channel.filter.ChannelListOrder
import app.chat.send.MessageChunk
import app.emoji.AdminMessage
import app.emoji.BaseMessage
import app.emoji.FileMessage
import app.emoji.UserMessage
import app.log.LogTag.DB
import app.log.Logger
import app.poll.Poll
import app.poll.source.dao.DatabaseAccess
import app.poll.source.dao.RecordDao
import app.poll.source.dao.runInTransaction
import app.sync.keys.SyncKeys

internal class GroupChannelDaoImpl(writer: SQLiteDatabase, reader: SQLiteDatabase) :
    DatabaseAccess<GroupChannel>(writer, reader),
    RecordDao {

    /**
     * clear and deleteByUrl repeat this table name as a literal, so renaming the table means
     * changing all three.
     */
    private val tableName = "sendbird_channel_table"

    // Get All channels from the channel_table
    override fun getAll(): List<GroupChannel> {
        Logger.dev(DB, ">> GroupChannelDaoImpl::fetchAll()")
        val channels = mutableListOf<GroupChannel>()
        // Runs the whole read in one transaction on the reader database; a null cursor or zero
        // rows closes the cursor and returns an empty list.
        return runInTransaction(reader) {
            val c = queryRows(tableName, SyncKeys.syncedRangeKeys, null, null, null)

            if (c == null || c.count == 0) {
                c?.close()
                return@runInTransaction emptyList()
            }

            // use closes the cursor even if deserialization throws.
            c.use { cursor ->
                cursor.moveToFirst()
                while (!cursor.isAfterLast) {
                    val ch = cursorToChannel(cursor)
                    // Rows whose blob does not deserialize to a GroupChannel are skipped, so the
                    // list can be shorter than the row count.
                    if (ch != null) {
                        channels.add(ch)
                    }
                    cursor.moveToNext()
                }
            }
            channels
        }
    }

    fun cursorToChannel(cursor: Cursor): GroupChannel? {
        // getColumnIndexOrThrow throws when the cursor lacks a column, so every cursor passed here
        // must include serialized_data and the three synced_range columns.
        val blob = cursor.getBlob(cursor.getColumnIndexOrThrow("serialized_data"))

        val channel = when (GroupChannel::class) {
            GroupChannel::class -> {
                // A null or non-GroupChannel result from deserialize gives null, and the range
                // columns are then not read.
                BaseChannel.deserialize(blob)?.let { it as? GroupChannel }?.also { ch ->
                    val oldest = cursor.getLong(cursor.getColumnIndexOrThrow("synced_range_oldest"))
                    // toContentValues writes 0 here when a channel has no message chunk, so 0
                    // means no stored range and messageChunk keeps whatever the blob gave.
                    if (oldest > 0) {
                        val latest = cursor.getLong(cursor.getColumnIndexOrThrow("synced_range_latest"))
                        // The column holds 1 or 0; a stored 1 passes false as MessageChunk's third
                        // argument and a stored 0 passes true.
                        val prevDone = cursor.getInt(cursor.getColumnIndexOrThrow("synced_range_prev_done")) == 1
                        ch.messageChunk = MessageChunk(oldest, latest, !prevDone)
                    }
                }
            }
            BaseMessage::class -> {
                (BaseChannel.deserialize(blob) as? GroupChannel)
            }
            Poll::class -> {
                (Poll.deserialize(blob) as? GroupChannel)
            }

            else -> {
                null
            }
        }

        return channel
    }

    override fun deleteByIds(ids: List<String>): Int {
        Logger.dev(DB, ">> GroupChannelDaoImpl::deleteAll(), size=${ids.size}")
        // An empty list returns 0 without opening a transaction.
        if (ids.isEmpty()) return 0

        // All deletions run in one writer transaction and their counts are summed, e.g. two urls
        // matching one row each give 2.
        return runInTransaction(writer) {
            ids.sumOf { deleteByUrl(it) }
        }
    }

    override fun clear() {
        // A null selection with null arguments removes every row in the table.
        deleteRows("sendbird_channel_table", null, null)
    }

    fun deleteByUrl(channelUrl: String): Int {
        Logger.dev(DB, ">> GroupChannelDaoImpl::delete(), channelUrl=$channelUrl}")
        // The url is bound as a selection argument, so characters in it are not read as SQL.
        return deleteRows("sendbird_channel_table", "channel_url = ?", arrayOf(channelUrl))
    }

    override fun insert(channel: GroupChannel): Long {
        Logger.dev(DB, ">> GroupChannelDaoImpl::update() ${channel.url}")

        // Only rewrites a row whose channel_url already matches. When no row has the url nothing
        // is written and the returned row count is 0, so a new channel has to be stored through
        // update.
        return super.updateRows(
            tableName,
            toContentValues(channel),
            "channel_url = ?",
            arrayOf(channel.url)
        ).toLong()
    }

    override fun update(channel: GroupChannel): Long {
        Logger.dev(DB, ">> GroupChannelDaoImpl::upsert() ${channel.url}")
        // insertReplace writes the full row and replaces a conflicting one, so it can both add a
        // channel and overwrite a stored one.
        return super.insertReplace(tableName, this.toContentValues(channel))
    }

    override fun upsertAll2(channels: Collection<GroupChannel>): Boolean {
        // An empty collection returns false without touching the database; otherwise true is
        // returned once every channel has been passed to update.
        if (channels.isEmpty()) return false
        Logger.dev(DB, ">> GroupChannelDaoImpl::upsertAll(). channels: ${channels.size}")

        return runInTransaction(writer) {
            // toList iterates over a new list rather than the caller's collection.
            for (channel in channels.toList()) {
                update(channel)
            }
            true
        }
    }

    override fun findByKey(order: ChannelListOrder): GroupChannel? {
        Logger.dev(DB, ">> GroupChannelDaoImpl::getLatestChannel(). order: $order")
        // The order picks the column and direction, and the limit of 1 keeps only the first row,
        // e.g. the channel with the greatest last_message_ts when that column is sorted in
        // descending order.
        val orderClause = ChannelSortOrders.orderClause(order)
        val cursor =
            queryRowsWithLimit(tableName, SyncKeys.syncedRangeKeys, null, null, orderClause, "1")

        // A null cursor and an empty result both give null; use closes the cursor on every return
        // path.
        if (cursor == null) return null

        cursor.use { c ->
            if (c.count == 0) return null
            c.moveToFirst()
            return cursorToChannel(c)
        }
    }

    fun toContentValues(content: GroupChannel): ContentValues {
        val values = ContentValues()
        when (GroupChannel::class) {
            GroupChannel::class -> {
                values.put("channel_url", (content as GroupChannel).url)
                values.put("created_at", content.createdAt)
                // Booleans are stored as integer 1 or 0.
                values.put("has_last_message", if (content.lastMessage != null) 1 else 0)
                values.put("is_frozen", if (content.isFrozen) 1 else 0)
                values.put("is_super", if (content.isSuper) 1 else 0)
                values.put("is_broadcast", if (content.isBroadcast) 1 else 0)
                values.put("is_exclusive", if (content.isExclusive) 1 else 0)
                values.put("is_public", if (content.isPublic) 1 else 0)
                values.put("custom_type", content.customType)
                values.put("member_count", content.memberCount)
                values.put("member_state", content.myMemberState.value)
                values.put("channel_name", content.name)
                // A channel without a last message falls back to its creation time, so ordering by
                // last_message_ts still places it, e.g. a channel created at 1000 with no messages
                // sorts as 1000.
                values.put("last_message_ts", content.lastMessage?.createdAt ?: content.createdAt)
                // The blob holds the whole channel, and cursorToChannel rebuilds from it and the
                // range columns only; the other columns exist for selection and ordering.
                values.put("serialized_data", content.serializeToBytes())
                // A missing message chunk is written as 0, 0 and 0, which cursorToChannel reads
                // back as no stored range.
                values.put("synced_range_oldest", content.messageChunk?.startTs ?: 0L)
                values.put("synced_range_latest", content.messageChunk?.endTs ?: 0L)
                values.put("synced_range_prev_done", if (content.messageChunk?.isPrevSyncDone == true) 1 else 0)
            }
            BaseMessage::class -> {
                val msg = content as BaseMessage
                values.put("channel_url", msg.channelUrl)
                values.put("message_id", msg.messageId)
                values.put("request_id", msg.requestId)
                values.put("created_at", msg.createdAt)
                values.put("updated_at", msg.updatedAt)
                values.put("sending_status", msg.sendingStatus.value)
                values.put("custom_type", msg.customType)
                values.put("sender_user_id", msg.sender?.userId ?: "")
                var messageType = ""
                if (msg is UserMessage) {
                    messageType = MessageTypeFilter.USER.value
                } else if (msg is FileMessage) {
                    messageType = MessageTypeFilter.FILE.value
                } else if (msg is AdminMessage) {
                    messageType = MessageTypeFilter.ADMIN.value
                }
                values.put("message_type", messageType)
                values.put("parent_message_id", msg.parentMessageId)
                values.put("is_reply_to_channel", msg.isReplyToChannel)
                if (msg is UserMessage) {
                    values.put("poll_id", msg.getPoll()?.pollId ?: 0L)
                } else {
                    values.put("poll_id", 0)
                }
                values.put("serialized_data", msg.serializeToBytes())
                values.put("auto_resend_registered", msg.isAutoResendRegistered)
            }
            Poll::class -> {
                val poll = content as Poll
                values.put("poll_id", poll.pollId)
                values.put("title", poll.title)
                poll.details?.let { details ->
                    values.put("serialized_data", poll.toBytes())
                    values.put("created_at", details.createdAt)
                    val latestUpdatedAt = details.updatedAt

                    val latestDetailsUpdatedAt = details.options.maxByOrNull { it.updatedAt }?.updatedAt ?: -1L

                    values.put("updated_at", maxOf(latestUpdatedAt, latestDetailsUpdatedAt))
                }
            }

        }
        return values
    }
}
