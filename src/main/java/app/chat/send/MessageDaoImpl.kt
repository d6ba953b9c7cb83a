/*
 * Stores chat messages in the SQLite table sendbird_message_table and reads them back, keeping
 * each message as serialized bytes plus indexed columns for filtering. Writes go through
 * toContentValues and insertEntry, which first removes any non-succeeded row with the same request
 * id and then either inserts the row or updates it only when the stored copy is not newer. Reads
 * build where clauses with SQLiteQueryBuilder and turn each row's serialized_data back into a
 * message through readMessage. Batch operations run inside runInTransaction on the writer
 * connection, so a batch commits as one unit, while plain queries use the reader connection.
 */
package app.chat.send

import android.content.ContentValues
import android.database.Cursor
import android.database.sqlite.SQLiteConstraintException
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteQueryBuilder
import app.channel.BaseChannel
import app.channel.GroupChannel
import app.channel.MessageTypeFilter
import app.emoji.AdminMessage
import app.emoji.BaseMessage
import app.emoji.FileMessage
import app.emoji.SendingStatus
import app.emoji.UserMessage
import app.log.LogTag
import app.log.Logger
import app.poll.source.dao.DatabaseAccess
import app.poll.source.dao.ItemDao
import app.poll.source.dao.runInTransaction
import app.sync.keys.SyncKeys
import app.params.MessageListParams2
import app.poll.Poll
import kotlin.reflect.KClass

internal class MessageDaoImpl(writer: SQLiteDatabase, reader: SQLiteDatabase) :
    DatabaseAccess<BaseMessage>(writer, reader), ItemDao {
    /**
     * Builds the filter shared by every status-based load: appendWhereEscapeString quotes the
     * status value, and a null channel leaves the filter spanning all channels, which is how the
     * pending and failed loaders fetch across the whole table.
     */
    private fun buildStatusQuery(channel: BaseChannel?, status: SendingStatus): SQLiteQueryBuilder {
        val sb = SQLiteQueryBuilder()
        sb.tables = "sendbird_message_table"
        sb.appendWhere("sending_status = ")
        sb.appendWhereEscapeString(status.value)

        if (channel != null) {
            sb.appendWhere(" AND ")
            sb.appendWhere("channel_url = ")
            sb.appendWhereEscapeString(channel.url)
        }
        return sb
    }

    /**
     * Only SUCCEEDED rows are paged; the filtering for params is added by params.buildWhere.
     * Callers then append " AND ...", which relies on the builder already holding a where clause,
     * and buildStatusQuery always provides one.
     */
    private fun buildQuery(
        channel: BaseChannel,
        params: MessageListParams2,
    ): SQLiteQueryBuilder {
        val sb =
            buildStatusQuery(
                channel,
                SendingStatus.SUCCEEDED,
            )
        return params.buildWhere(sb)
    }

    /**
     * Deletes the stored copy of a failed message, matched by channel and request id. It returns
     * true only when the message itself is FAILED and at least one row was removed, so a message
     * in any other state is left untouched.
     */
    private fun deleteFailedMessage(
        channel: BaseChannel,
        message: BaseMessage,
    ): Boolean {
        Logger.logLowestPriority(
            LogTag.DB,
            "deleteFailedMessage in channel: ${channel.url}, messageId: ${message.messageId}, requestId: ${message.requestId}",
        )
        return if (message.sendingStatus != SendingStatus.FAILED) {
            false
        } else {
            deleteRows(
                "sendbird_message_table",
                "channel_url = ? AND request_id = ? AND sending_status = ?",
                arrayOf(channel.url, message.requestId, SendingStatus.FAILED.value),
            ) >= 1
        }
    }

    /**
     * Despite being a check, this deletes every row sharing the message's request id whose status
     * is not SUCCEEDED. It returns true when one or more rows went, which lets insertEntry replace
     * a pending or failed copy with the new state of the same request.
     */
    private fun hasUnsucceededRequest(message: BaseMessage): Boolean =
        deleteRows(
            "sendbird_message_table",
            "request_id = ? AND NOT sending_status = ?",
            arrayOf(message.requestId, SendingStatus.SUCCEEDED.value),
        ) >= 1

    /**
     * A negative limit passes null to the query, so no LIMIT clause is used. On an empty cursor
     * isAfterLast is already true after moveToFirst, so the loop never runs. Rows whose data
     * cannot be read back as a message are skipped rather than failing the whole load.
     */
    private fun queryMessages(
        builder: SQLiteQueryBuilder,
        order: String?,
        limit: Int,
    ): List<BaseMessage> {
        Logger.logLowestPriority(
            LogTag.DB,
            "loadMessage(), query builder: $builder, order: $order, limit: $limit",
        )
        val list = mutableListOf<BaseMessage>()

        builder.query(
            reader,
            SyncKeys.serializedDataKeys,
            null,
            null,
            null,
            null,
            order,
            if (limit >= 0) limit.toString() else null,
        )?.use {
            it.moveToFirst()
            while (!it.isAfterLast) {
                val message = readMessage(it)
                if (message != null) {
                    list.add(message)
                }
                it.moveToNext()
            }
        }
        Logger.logLowestPriority(LogTag.DB, "++ total fetched message size=${list.size}")
        return list
    }

    /**
     * Finds every row whose parent_message_id equals this message's id, applies the new parent to
     * each child, and writes the child back. Because updateMessage is conditional on updated_at, a
     * child row stored with a newer timestamp is not overwritten.
     */
    private fun updateChildMessageParents(message: BaseMessage) {
        Logger.logLowestPriority(
            LogTag.DB,
            "updateParentMessageInChildMessage, parent messageId: ${message.messageId}",
        )
        val whereArgs = arrayOf("${message.messageId}")

        queryRows(
            "sendbird_message_table",
            SyncKeys.serializedDataKeys,
            "parent_message_id = ?",
            whereArgs,
            null,
        )?.use {
            it.moveToFirst()
            while (!it.isAfterLast) {
                val child = readMessage(it)
                if (child != null) {
                    child.applyParentMessage(message)
                    updateMessage(child)
                }

                it.moveToNext()
            }
        }
    }

    /**
     * The message is rebuilt only from the serialized_data blob; the indexed columns are not read
     * back. With type fixed to BaseMessage::class, the BaseMessage.deserialize branch is the one
     * that runs, and a result that is not a BaseMessage becomes null.
     */
    fun readMessage(cursor: Cursor): BaseMessage? {
        val col = "serialized_data"
        val data = cursor.getBlob(cursor.getColumnIndexOrThrow(col))
        val type: KClass<*> = BaseMessage::class
        return when (type) {
            GroupChannel::class -> {
                (BaseChannel.deserialize(data) as? GroupChannel)?.also { channel ->
                    val startTs = cursor.getLong(cursor.getColumnIndexOrThrow("synced_range_oldest"))
                    // A zero start timestamp is what toContentValues writes when a channel has no
                    // message chunk, so no chunk is attached in that case.
                    if (startTs > 0) {
                        val endTs =
                            cursor.getLong(
                                cursor.getColumnIndexOrThrow("synced_range_latest"),
                            )
                        val isPrevSyncDone =
                            cursor.getInt(
                                cursor.getColumnIndexOrThrow("synced_range_prev_done"),
                            ) == 1
                        channel.messageChunk = MessageChunk(startTs, endTs, !isPrevSyncDone)
                    }
                } as? BaseMessage
            }

            BaseMessage::class -> {
                BaseMessage.deserialize(data) as? BaseMessage
            }

            Poll::class -> {
                Poll.deserialize(data) as? BaseMessage
            }

            else -> {
                null
            }
        }
    }

    /**
     * Returns the number of rows deleted, so deleteByIds can add up counts across channels.
     */
    fun deleteAllByChannel(channelUrl: String): Int {
        Logger.logLowestPriority(LogTag.DB, ">> MessageDaoImpl::deleteAll(), channelUrl=$channelUrl")

        return deleteRows(
            "sendbird_message_table",
            "channel_url = ?",
            arrayOf(channelUrl),
        )
    }

    /**
     * Loads PENDING rows from every channel, oldest first and with no limit, so messages can be
     * resent in the order they were created.
     */
    fun loadAllPendingMessages(): List<BaseMessage> {
        Logger.logLowestPriority(LogTag.DB, "loadAllPendingMessages")
        return queryMessages(
            builder = buildStatusQuery(null, SendingStatus.PENDING),
            order = "created_at ASC",
            limit = -1,
        )
    }

    /**
     * Flattens an entity into columns for insert or update; the branch taken follows type, which
     * is fixed to BaseMessage::class here.
     */
    fun toContentValues(content: BaseMessage): ContentValues {
        val values = ContentValues()
        val type: KClass<*> = BaseMessage::class

        when (type) {
            GroupChannel::class -> {
                (content as GroupChannel).run {
                    values.put("channel_url", url)
                    values.put("created_at", createdAt)
                    // Booleans are stored as 1 or 0 because SQLite has no boolean column type.
                    values.put("has_last_message", if (lastMessage != null) 1 else 0)
                    values.put("is_frozen", if (isFrozen) 1 else 0)
                    values.put("is_super", if (isSuper) 1 else 0)
                    values.put("is_broadcast", if (isBroadcast) 1 else 0)
                    values.put("is_exclusive", if (isExclusive) 1 else 0)
                    values.put("is_public", if (isPublic) 1 else 0)
                    values.put("custom_type", customType)
                    values.put("member_count", memberCount)
                    values.put("member_state", myMemberState.value)
                    values.put("channel_name", name)
                    values.put(
                        "last_message_ts",
                        lastMessage?.createdAt ?: createdAt,
                    )
                    values.put("serialized_data", serializeToBytes())

                    // Zero marks "no chunk", and readMessage checks for that marker when
                    // rebuilding.
                    values.put("synced_range_oldest", messageChunk?.startTs ?: 0L)
                    values.put("synced_range_latest", messageChunk?.endTs ?: 0L)
                    values.put(
                        "synced_range_prev_done",
                        if (messageChunk?.isPrevSyncDone == true) 1 else 0,
                    )
                }
            }

            BaseMessage::class -> {
                content.run {
                    values.put("channel_url", channelUrl)
                    values.put("message_id", messageId)
                    values.put("request_id", requestId)
                    values.put("created_at", createdAt)
                    values.put("updated_at", updatedAt)
                    values.put("sending_status", sendingStatus.value)
                    values.put("custom_type", customType)
                    // A message with no sender is stored with an empty sender id rather than null.
                    values.put("sender_user_id", sender?.userId ?: "")
                    // message_type stores the MessageTypeFilter value, so findOptionsById can
                    // filter on it; any other subclass gets an empty string.
                    values.put(
                        "message_type",
                        when (this) {
                            is UserMessage -> {
                                MessageTypeFilter.USER.value
                            }

                            is FileMessage -> {
                                MessageTypeFilter.FILE.value
                            }

                            is AdminMessage -> {
                                MessageTypeFilter.ADMIN.value
                            }

                            else -> {
                                ""
                            }
                        },
                    )
                    values.put("parent_message_id", parentMessageId)
                    values.put("is_reply_to_channel", isReplyToChannel)
                    // Only user messages carry a poll, and 0 marks "no poll", so findOptionsById
                    // never matches those rows for a real poll id.
                    if (content is UserMessage) {
                        values.put("poll_id", content.getPoll()?.pollId ?: 0L)
                    } else {
                        values.put("poll_id", 0)
                    }
                    values.put("serialized_data", serializeToBytes())
                    values.put("auto_resend_registered", isAutoResendRegistered)
                }
            }

            Poll::class -> {
                (content as Poll).run {
                    values.put("poll_id", pollId)
                    values.put("title", title)

                    // Nothing but id and title is written when a poll has no details.
                    details?.let { details ->
                        values.put("serialized_data", toBytes())
                        values.put(
                            "created_at",
                            details.createdAt,
                        )
                        val updatedAt = details.updatedAt
                        // The stored updated_at is the newest of the poll and its options. For
                        // example, details at 50 with options at 40 and 70 store 70. With no
                        // options the fallback is -1, so 50 is kept.
                        val maxTsOfOptions = details.options.maxByOrNull { it.updatedAt }?.updatedAt ?: -1L
                        values.put("updated_at", maxOf(updatedAt, maxTsOfOptions))
                    }
                }
            }
        }

        return values
    }

    /**
     * The update applies only when the stored updated_at is not newer than the message's, so an
     * older copy never overwrites a fresher one. The result is the number of rows changed, 0 when
     * stale or absent.
     */
    fun updateMessage(message: BaseMessage): Long {
        return super.updateRows(
            "sendbird_message_table",
            toContentValues(message),
            "updated_at <= ? AND message_id = ?",
            arrayOf("${message.updatedAt}", "${message.messageId}"),
        ).toLong()
    }

    /**
     * All channel deletes share one transaction, so either every channel's rows go or none do; the
     * result is the total row count.
     */
    override fun deleteByIds(channelUrls: List<String>): Int {
        Logger.logLowestPriority(LogTag.DB, ">> MessageDaoImpl::deleteAll(), channelUrl size=${channelUrls.size}")

        var deleteCount = 0
        return runInTransaction(writer) {
            for (channelUrl in channelUrls) {
                deleteCount += deleteAllByChannel(channelUrl)
            }
            deleteCount
        }
    }

    /**
     * Looks up a single message by server message id through the reader connection.
     */
    override fun findById(id: Long): BaseMessage? {
        Logger.logLowestPriority(LogTag.DB, ">> MessageDaoImpl::getMessage()")
        return queryRows(
            "sendbird_message_table",
            SyncKeys.serializedDataKeys,
            "message_id = ?",
            arrayOf("$id"),
            null,
        )?.use {
            // When nothing matches, moving to the first row fails and null is returned.
            if (it.moveToFirst()) readMessage(it) else null
        }
    }

    /**
     * Builds one time-ordered page around ts. For example, with ts=100, next=2 and previous=2, the
     * rows after ts give [110,120]. The rows equal to ts are then put in front, giving
     * [100,110,120]. The two nearest older rows, fetched newest first as [90,80] and then
     * reversed, are put in front as well, giving [80,90,100,110,120]. The list is flipped when
     * params.reverse is set.
     */
    override fun findPage(
        ts: Long,
        channel: BaseChannel,
        params: MessageListParams2,
    ): List<BaseMessage> {
        Logger.logLowestPriority(
            LogTag.DB,
            ">> MessageDaoImpl::loadMessages(), ts=$ts, channel: ${channel.url}, params: $params",
        )
        val results = mutableListOf<BaseMessage>()

        with(params.nextResultSize) {
            if (this > 0) {
                val sb = buildQuery(channel, params)
                sb.appendWhere(" AND ")
                // ts is a Long, so inlining it into the SQL yields only a number.
                sb.appendWhere("created_at > $ts")
                queryMessages(
                    builder = sb,
                    order = "created_at ASC",
                    limit = this,
                ).also {
                    Logger.logLowestPriority(
                        LogTag.DB,
                        ">> MessageDaoImpl::loadMessages(). nextResultSize: $this, listSize: ${it.size}",
                    )
                    results.addAll(it)
                }
            }
        }

        // Precedence makes this (previous > 0 && next > 0) || inclusive, so rows exactly at ts are
        // included either for a two-sided page or on request.
        if (params.previousResultSize > 0 && params.nextResultSize > 0 || params.inclusive) {
            val sb = buildQuery(channel, params)
            sb.appendWhere(" AND ")
            sb.appendWhere("created_at = $ts")
            queryMessages(
                builder = sb,
                order = "created_at ASC",
                limit = -1,
            ).also {
                Logger.logLowestPriority(LogTag.DB, ">> MessageDaoImpl::loadMessages(). equals listSize: ${it.size}")
                // Inserting at index 0 puts the rows at ts ahead of the newer rows already
                // collected.
                results.addAll(0, it)
            }
        }

        with(params.previousResultSize) {
            if (this > 0) {
                val sb = buildQuery(channel, params)
                sb.appendWhere(" AND ")
                sb.appendWhere("created_at < $ts")
                if (channel is GroupChannel) {
                    // For a group channel a positive messageOffsetTimestamp adds a lower bound, so
                    // rows at or before that time are left out of the older side.
                    channel.messageOffsetTimestamp.let {
                        if (it > 0) {
                            sb.appendWhere(" AND ")
                            sb.appendWhere("created_at > $it")
                        }
                    }
                }
                // Descending order with a limit picks the rows closest to ts, and reversing
                // restores ascending order before they are placed in front.
                queryMessages(
                    builder = sb,
                    order = "created_at DESC",
                    limit = this,
                ).reversed().also {
                    Logger.logLowestPriority(
                        LogTag.DB,
                        ">> MessageDaoImpl::loadMessages(). prevResultSize: $this, listSize: ${it.size}",
                    )
                    results.addAll(0, it)
                }
            }
        }

        Logger.logLowestPriority(LogTag.DB, ">> MessageDaoImpl::loadMessages(). total size: ${results.size}")
        return results.let { if (params.reverse) it.reversed() else it }
    }

    /**
     * Passing null where and null arguments deletes every row in the table.
     */
    override fun clear() {
        Logger.logLowestPriority(LogTag.DB, ">> MessageDaoImpl::clear()")

        deleteRows("sendbird_message_table", null, null)
    }

    /**
     * Returns the user messages that carry the given poll, matched on the poll_id and message_type
     * columns written by toContentValues.
     */
    override fun findOptionsById(pollId: Long): List<UserMessage> {
        Logger.logLowestPriority(LogTag.DB, "loadMessagesWithPoll pollId: $pollId")

        val result = mutableListOf<UserMessage>()
        queryRows(
            "sendbird_message_table",
            SyncKeys.serializedDataKeys,
            "poll_id = ? AND message_type = ?",
            arrayOf(pollId.toString(), MessageTypeFilter.USER.value),
            null,
        )?.use {
            it.moveToFirst()
            while (!it.isAfterLast) {
                val message = readMessage(it)
                if (message is UserMessage) {
                    result.add(message)
                }
                it.moveToNext()
            }
        }
        return result
    }

    /**
     * Deletes each failed message of the channel and returns the request ids of those actually
     * removed; messages that are not FAILED, or have no stored row, are left out.
     */
    override fun findIds(
        channel: BaseChannel,
        messages: List<BaseMessage>,
    ): List<String> {
        Logger.logLowestPriority(
            LogTag.DB,
            "deleteFailedMessages in channel: ${channel.url}, messages: ${messages.size}",
        )
        return mutableListOf<BaseMessage>().also { deletedMessages ->
            messages.forEach { message ->
                if (deleteFailedMessage(channel, message)) {
                    deletedMessages.add(message)
                }
            }
        }.map { it.requestId }
    }

    /**
     * Counts the stored rows of the channel whose created_at lies inside the chunk, both ends
     * included. It returns 0 when the channel has no chunk or the cursor is null; the return
     * inside use leaves the method with the count directly.
     */
    override fun updateRecord(channel: GroupChannel): Int {
        Logger.logLowestPriority(LogTag.DB, ">> MessageDaoImpl::getChunkMessageCount(${channel.url}). chunk=${channel.messageChunk}")
        val chunk = channel.messageChunk ?: return 0

        return queryRowsWithLimit(
            "sendbird_message_table",
            null,
            "channel_url = ? AND created_at >= ? AND created_at <= ?",
            arrayOf(channel.url, "${chunk.startTs}", "${chunk.endTs}"),
            null,
            null,
        )?.use { cursor ->
            val count = cursor.count
            Logger.logLowestPriority(LogTag.DB, ">> MessageDaoImpl::getChunkMessageCount(). count: $count")
            return count
        } ?: 0
    }

    /**
     * An empty list returns before any transaction is opened. Each id gets its own delete inside
     * one transaction, and the affected rows are summed.
     */
    override fun removeByIds(messageIds: List<Long>): Int {
        Logger.logLowestPriority(LogTag.DB, ">> MessageDaoImpl::deleteAllByIds(), size=${messageIds.size}")

        if (messageIds.isEmpty()) {
            return 0
        }

        var deleteCount = 0
        return runInTransaction(writer) {
            messageIds.forEach { id ->
                val affectedRows = super.deleteRows("sendbird_message_table", "message_id=$id", null)
                Logger.logLowestPriority(LogTag.DB, "deleteAllByIds(). [$id] affectedRows : $affectedRows")
                deleteCount += affectedRows
            }
            deleteCount
        }
    }

    /**
     * Upsert keyed by message id, run in one transaction so the cleanup, the write and the child
     * updates commit together.
     */
    override fun insertEntry(message: BaseMessage): Long {
        Logger.logLowestPriority(LogTag.DB, ">> MessageDaoImpl::upsert() messageId:[${message.messageId}], requestId: [${message.requestId}]")

        val values = toContentValues(message)
        return runInTransaction(writer) {
            // Removes a pending or failed row for the same request before writing, so one request
            // never leaves both an unsent and a current copy.
            hasUnsucceededRequest(message)
            val id =
                try {
                    super.insertRow("sendbird_message_table", values)
                } catch (e: SQLiteConstraintException) {
                    // When the insert hits a constraint, the existing row is updated instead, and
                    // only if it is not newer; the update returns the count of changed rows.
                    super.updateRows(
                        "sendbird_message_table",
                        values,
                        "updated_at <= ? AND message_id = ?",
                        arrayOf("${message.updatedAt}", "${message.messageId}"),
                    ).toLong()
                }

            // A written message that has a thread pushes itself into its stored replies so their
            // copy of the parent stays current.
            if (id != -1L && message.hasThread()) {
                updateChildMessageParents(message)
            }
            return@runInTransaction id
        }
    }

    /**
     * Despite the name, this deletes the non-succeeded rows for each message's request id, in one
     * transaction. It returns one flag per input, in input order, telling whether anything was
     * removed.
     */
    override fun existsAll(messages: List<BaseMessage>): List<Boolean> {
        Logger.logLowestPriority(LogTag.DB, ">> MessageDaoImpl::deleteLocalMessages()")

        return runInTransaction(writer) {
            val results = mutableListOf<Boolean>()
            messages.forEach { message ->
                results.add(hasUnsucceededRequest(message))
            }
            return@runInTransaction results
        }
    }

    /**
     * Loads FAILED rows from all channels, oldest first and without a limit.
     */
    override fun getAll(): List<BaseMessage> {
        Logger.logLowestPriority(LogTag.DB, "loadAllFailedMessages")

        return queryMessages(
            builder = buildStatusQuery(null, SendingStatus.FAILED),
            order = "created_at ASC",
            limit = -1,
        )
    }

    /**
     * In one transaction, pending messages not registered for auto-resend are stored again as
     * FAILED with error code 800180, and registered ones older than the retention window are
     * stored as FAILED and unregistered. For example, with a current time of 1000 and a retention
     * of 300 the cutoff is 700, so a registered message created at 650 fails while one at 800
     * stays pending. The pending list is then loaded again, so only what is still pending is
     * returned.
     */
    override fun getActive(): List<BaseMessage> {
        Logger.logLowestPriority(LogTag.DB, "deleteInvalidAndLoadAllPendingMessages")

        return runInTransaction(writer) {
            loadAllPendingMessages()
                .also {
                    val invalidTs = System.currentTimeMillis() - RetentionPolicy.retentionMillis
                    it.forEach { message ->
                        if (!message.isAutoResendRegistered) {
                            BaseMessage.clone(message)?.apply {
                                sendingStatus = SendingStatus.FAILED
                                errorCode = 800180
                                // insertEntry first deletes the pending row for this request id,
                                // so the FAILED clone replaces it instead of sitting beside it.
                                insertEntry(this)
                            }
                        } else if (message.createdAt < invalidTs) {
                            BaseMessage.clone(message)?.apply {
                                sendingStatus = SendingStatus.FAILED
                                isAutoResendRegistered = false
                                insertEntry(this)
                            }
                        }
                    }
                }.let {
                    loadAllPendingMessages()
                }
        }
    }

    /**
     * An empty list returns false without opening a transaction. Otherwise each message is
     * upserted in one transaction, and true is returned whatever each individual upsert reported.
     */
    override fun updateAll(messages: List<BaseMessage>): Boolean {
        if (messages.isEmpty()) return false

        Logger.logLowestPriority(LogTag.DB, ">> MessageDaoImpl::upsertAll()")
        return runInTransaction(writer) {
            messages.forEach { message ->
                insertEntry(message)
            }
            return@runInTransaction true
        }
    }

    /**
     * Deletes the channel's rows created at or before ts, the bound included, and returns how many
     * were removed.
     */
    override fun deleteByKey(
        channelUrl: String,
        ts: Long,
    ): Int {
        Logger.logLowestPriority(
            LogTag.DB,
            "deleteAllBefore in channel: $channelUrl, ts: $ts",
        )
        return deleteRows(
            "sendbird_message_table",
            "channel_url = ? AND created_at <= ?",
            arrayOf(channelUrl, ts.toString()),
        ).also { Logger.logLowestPriority(LogTag.DB, "deleteAllBefore(). affectedRows: $it") }
    }
}
