/*
 * Owns the app's SQLite database. open() builds a private SQLiteOpenHelper from the hooks' name
 * and version, fetches the database, and wraps it in the channel, message and poll DAOs that
 * callers read through the public properties. The helper's callbacks create three tables on a
 * fresh install. On a version bump they run ordered migration steps that drop tables, add a
 * column, clear cached sync keys, rewrite super channel rows and prune pending file messages.
 * open() and close() are synchronized on the instance, and the opened flag makes a second open()
 * return early.
 */
package app.channel.datasource

import android.content.ContentValues
import android.content.Context
import android.database.SQLException
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper
import app.broadcast.dispatch.GroupChannelDaoImpl
import app.channel.BaseChannel
import app.channel.GroupChannel
import app.chat.send.MessageChunk
import app.chat.send.MessageDaoImpl
import app.emoji.BaseMessage
import app.emoji.FileMessage
import app.emoji.SendingStatus
import app.log.LogTag
import app.log.Logger
import app.poll.db.PollDaoImpl
import app.poll.source.dao.ItemDao
import app.poll.source.dao.PollDao
import app.poll.source.dao.RecordDao
import app.poll.source.dao.runInTransaction
import app.storage.DatabaseHooks
import app.sync.keys.SyncKeys

internal class DatabaseManager {
    private var helper: DatabaseHelper? = null
    /**
     * The three DAOs stay null until the first successful open(); close() does not clear them.
     */
    var channelDao: RecordDao? = null
        private set
    var messageDao: ItemDao? = null
        private set
    var pollDao: PollDao? = null
        private set

    val isOpened: Boolean get() = opened
    /**
     * Set only after all three DAOs are built, and reset by close(); it is the sole guard against
     * building a second helper.
     */
    private var opened: Boolean = false

    @Synchronized
    @Throws(SQLException::class)
    fun open(context: Context, handler: DatabaseHooks): DatabaseManager {
        Logger.info(LogTag.DB, ">> DB::open()")

        // The hooks' delete() runs on every call, even when the database is already open; close()
        // is then called on both return paths.
        handler.delete()
        if (opened) {
            Logger.info(LogTag.DB, "++ database is already opened")
            handler.close()
            return this
        }

        // Passing the application context keeps the helper, which outlives this call, from holding
        // the caller's context.
        val newHelper = DatabaseHelper(context.applicationContext, handler)
        // The first getWritableDatabase call runs onConfigure, then onCreate or onUpgrade as the
        // stored version requires, then onOpen. If it throws, the DAOs and opened stay unchanged
        // and handler.close() is not reached.
        val database = newHelper.writableDatabase
        // Because the writable database is already open, SQLiteOpenHelper returns that same
        // instance here, so both DAO arguments point to one connection.
        val cursorDatabase = newHelper.readableDatabase
        channelDao = GroupChannelDaoImpl(database, cursorDatabase)
        messageDao = MessageDaoImpl(database, cursorDatabase)
        pollDao = PollDaoImpl(database, cursorDatabase)
        helper = newHelper
        opened = true
        handler.close()
        return this
    }

    @Synchronized
    fun close() {
        Logger.info(LogTag.DB, ">> DB::close()")
        // Closes the helper's database but keeps the helper and DAO references; a later open()
        // builds a fresh helper and replaces all three DAOs.
        helper?.close()
        opened = false
    }

    /**
     * SQLiteOpenHelper compares the hooks' version with the one stored in the file: a missing file
     * leads to onCreate, and a lower stored version leads to onUpgrade.
     */
    private class DatabaseHelper(context: Context, private val handler: DatabaseHooks) : SQLiteOpenHelper(context.applicationContext, handler.name, null, handler.version) {
        override fun onConfigure(db: SQLiteDatabase) {
            super.onConfigure(db)
            Logger.info(LogTag.DB, ">> SendbirdDataBaseHelper::onConfigure()")

            // onConfigure runs before the create, upgrade and open callbacks, so every use of this
            // connection gets rollback journaling instead of write-ahead logging.
            db.disableWriteAheadLogging()
        }

        public override fun onCreate(db: SQLiteDatabase) {
            Logger.info(LogTag.DB, ">> SendbirdDataBaseHelper::onCreate()")
            handler.onOpen(db)

            // channel_url is the primary key, so each channel has one row. The is_* and
            // has_last_message columns hold 0 or 1, as deleteSuperChannels writes them.
            db.execSQL("CREATE TABLE IF NOT EXISTS sendbird_channel_table (" +
                    "channel_url TEXT PRIMARY KEY, " +
                    "created_at INTEGER, " +
                    "has_last_message INTEGER DEFAULT 0, " +
                    "is_frozen INTEGER DEFAULT 0, " +
                    "is_super INTEGER DEFAULT 0, " +
                    "is_broadcast INTEGER DEFAULT 0, " +
                    "is_exclusive INTEGER DEFAULT 0, " +
                    "is_public INTEGER DEFAULT 0, " +
                    "custom_type TEXT, " +
                    "member_count INTEGER, " +
                    "member_state TEXT, " +
                    "channel_name TEXT, " +
                    "last_message_ts INTEGER, " +
                    "synced_range_oldest INTEGER, " +
                    "synced_range_latest INTEGER, " +
                    "synced_range_prev_done INTEGER DEFAULT 0, " +
                    "serialized_data BLOB)")

            // Rows are keyed by the pair (message_id, request_id). created_at is the only NOT NULL
            // column, and sending_status defaults to 'none'.
            db.execSQL("CREATE TABLE IF NOT EXISTS sendbird_message_table (" +
                    "channel_url TEXT, " +
                    "message_id INTEGER, " +
                    "request_id INTEGER, " +
                    "created_at INTEGER NOT NULL, " +
                    "updated_at INTEGER DEFAULT 0, " +
                    "sending_status TEXT DEFAULT 'none', " +
                    "custom_type TEXT, " +
                    "sender_user_id TEXT, " +
                    "message_type TEXT, " +
                    "parent_message_id INTEGER DEFAULT 0, " +
                    "is_reply_to_channel INTEGER DEFAULT 0, " +
                    "poll_id INTEGER DEFAULT 0, " +
                    "serialized_data BLOB, " +
                    "auto_resend_registered INTEGER DEFAULT 0, " +
                    "PRIMARY KEY (message_id, request_id))")

            // poll_id is the primary key, so each poll has one row.
            db.execSQL("CREATE TABLE IF NOT EXISTS sendbird_poll_table (" +
                    "poll_id INTEGER PRIMARY KEY, " +
                    "title TEXT, " +
                    "created_at INTEGER DEFAULT 0, " +
                    "updated_at INTEGER DEFAULT 0, " +
                    "deleted INTEGER DEFAULT 0, " +
                    "serialized_data BLOB)")
        }

        public override fun onOpen(db: SQLiteDatabase) {
            super.onOpen(db)
            Logger.info(LogTag.DB, ">> SendbirdDataBaseHelper::onOpen()")
            handler.onCreate(db)
        }

        override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {
            Logger.info(LogTag.DB, ">> SendbirdDataBaseHelper::onUpgrade oldVersion=$oldVersion, newVersion=$newVersion")
            handler.onUpgrade(db, oldVersion, newVersion)

            // Steps run in ascending order and each applies to every older version, so a database
            // at version 1 passes through all of them; tables rebuilt at step 2 already have
            // is_exclusive, so step 4001 adds it only to tables that were not rebuilt.
            if (oldVersion < 2) {
                createTables(db)
            }
            // Steps 3, 4 and 4001 each clear the same keys, so an old database clears them several
            // times in one upgrade.
            if (oldVersion < 3) {
                resetSyncTokens()
            }
            if (oldVersion < 4) {
                resetSyncTokens()
            }
            if (oldVersion < 4001) {
                if (oldVersion >= 2) addIsExclusiveColumn(db)
                resetSyncTokens()
            }
            // For example, a database at version 4001 skips every step above and runs only this
            // rewrite and the pending file cleanup below.
            if (oldVersion < 4002) {
                deleteSuperChannels(db)
            }

            if (oldVersion < 4003) {
                deletePendingFileMessages(db)
            }
        }

        /**
         * ALTER TABLE fails if the column already exists, which is why step 4001 skips this for
         * databases that step 2 rebuilt.
         */
        private fun addIsExclusiveColumn(db: SQLiteDatabase) {
            db.execSQL("ALTER TABLE sendbird_channel_table ADD is_exclusive INTEGER DEFAULT 0")
        }

        /**
         * Drops and recreates all three tables, so every cached channel, message and poll is lost,
         * and the sync keys are cleared with them. The column lists must stay identical to those
         * in onCreate.
         */
        private fun createTables(db: SQLiteDatabase) {
            db.execSQL("DROP TABLE IF EXISTS sendbird_channel_table")
            db.execSQL("CREATE TABLE IF NOT EXISTS sendbird_channel_table (" +
                    "channel_url TEXT PRIMARY KEY, " +
                    "created_at INTEGER, " +
                    "has_last_message INTEGER DEFAULT 0, " +
                    "is_frozen INTEGER DEFAULT 0, " +
                    "is_super INTEGER DEFAULT 0, " +
                    "is_broadcast INTEGER DEFAULT 0, " +
                    "is_exclusive INTEGER DEFAULT 0, " +
                    "is_public INTEGER DEFAULT 0, " +
                    "custom_type TEXT, " +
                    "member_count INTEGER, " +
                    "member_state TEXT, " +
                    "channel_name TEXT, " +
                    "last_message_ts INTEGER, " +
                    "synced_range_oldest INTEGER, " +
                    "synced_range_latest INTEGER, " +
                    "synced_range_prev_done INTEGER DEFAULT 0, " +
                    "serialized_data BLOB)")

            db.execSQL("DROP TABLE IF EXISTS sendbird_message_table;")
            db.execSQL("CREATE TABLE IF NOT EXISTS sendbird_message_table (" +
                    "channel_url TEXT, " +
                    "message_id INTEGER, " +
                    "request_id INTEGER, " +
                    "created_at INTEGER NOT NULL, " +
                    "updated_at INTEGER DEFAULT 0, " +
                    "sending_status TEXT DEFAULT 'none', " +
                    "custom_type TEXT, " +
                    "sender_user_id TEXT, " +
                    "message_type TEXT, " +
                    "parent_message_id INTEGER DEFAULT 0, " +
                    "is_reply_to_channel INTEGER DEFAULT 0, " +
                    "poll_id INTEGER DEFAULT 0, " +
                    "serialized_data BLOB, " +
                    "auto_resend_registered INTEGER DEFAULT 0, " +
                    "PRIMARY KEY (message_id, request_id))")

            db.execSQL("DROP TABLE IF EXISTS sendbird_poll_table;")
            db.execSQL("CREATE TABLE IF NOT EXISTS sendbird_poll_table (" +
                    "poll_id INTEGER PRIMARY KEY, " +
                    "title TEXT, " +
                    "created_at INTEGER DEFAULT 0, " +
                    "updated_at INTEGER DEFAULT 0, " +
                    "deleted INTEGER DEFAULT 0, " +
                    "serialized_data BLOB)")

            resetSyncTokens()
        }

        /**
         * Removes thirteen fixed keys from PreferenceCache; the same list serves createTables and
         * the upgrade steps for versions 3, 4 and 4001.
         */
        private fun resetSyncTokens() {
            PreferenceCache.remove("KEY_LAST_CHANNEL_SYNCED_TOKEN_FROM_LASTMESSAGE")
            PreferenceCache.remove("KEY_LAST_CHANNEL_SYNCED_TOKEN_FROM_CHRONOLOGICAL")
            PreferenceCache.remove("KEY_LAST_CHANNEL_SYNCED_TOKEN_FROM_ALPHABETICAL")
            PreferenceCache.remove("KEY_LAST_CHANNEL_CHANGELOGS_SYNC_TOKEN_BY_LASTMESSAGE")
            PreferenceCache.remove("KEY_LAST_CHANNEL_CHANGELOGS_SYNC_TOKEN_BY_CHRONOLOGICAL")
            PreferenceCache.remove("KEY_LAST_CHANNEL_CHANGELOGS_SYNC_TOKEN_BY_ALPHABETICAL")
            PreferenceCache.remove("KEY_CHANNEL_SYNC_COMPLETE")
            PreferenceCache.remove("KEY_FASTEST_COMPLETED_ORDER")
            PreferenceCache.remove("KEY_LAST_CHANNEL_CHANGELOGS_SYNC_TOKEN")
            PreferenceCache.remove("KEY_LAST_CHANNEL_CHANGELOGS_SYNC_TS")
            PreferenceCache.remove("KEY_SYNCED_CHANNEL_URLS_BY_LASTMESSAGE")
            PreferenceCache.remove("KEY_SYNCED_CHANNEL_URLS_BY_CHRONOLOGICAL")
            PreferenceCache.remove("KEY_SYNCED_CHANNEL_URLS_BY_ALPHABETICAL")
        }

        private fun deletePendingFileMessages(db: SQLiteDatabase) {
            val chatMessageTable = "sendbird_message_table"
            // Both statuses and the message type are bound as arguments, so only rows whose
            // columns are PENDING or FAILED and of type FILE come back.
            val requestPredicateString = "(sending_status = ? OR sending_status = ?) AND message_type = ?"
            val requestPredicateArgs = arrayOf(
                SendingStatus.PENDING.value,
                SendingStatus.FAILED.value,
                "FILE"
            )

            // Deletes run on the same database while the cursor is still being read, all inside
            // one runInTransaction block.
            runInTransaction(db) {
                db.query(
                    chatMessageTable,
                    null,
                    requestPredicateString,
                    requestPredicateArgs,
                    null,
                    null,
                    null
                )?.use { cursor ->
                    cursor.moveToFirst()
                    // An empty result leaves the cursor after the last row, so the loop body never
                    // runs.
                    while (!cursor.isAfterLast) {
                        try {
                            // The finally block advances the cursor after each row, but a throw
                            // from getBlob or deserialize still leaves the loop and propagates.
                            val serializedData = cursor.getBlob(cursor.getColumnIndexOrThrow("serialized_data"))
                            // Rows whose blob does not deserialize to a FileMessage are skipped.
                            // The status is then checked again on the object itself, not only on
                            // the column.
                            val message = BaseMessage.deserialize(serializedData) as? FileMessage
                            if (message != null && setOf(SendingStatus.PENDING, SendingStatus.FAILED).contains(message.sendingStatus)) {
                                val messageParams = message.messageCreateParams
                                // A row is deleted only if its params hold neither a file nor a
                                // fileUrl; null params count as both missing. For example, a
                                // FAILED file message whose params have a fileUrl is kept.
                                if (messageParams?.file == null && messageParams?.fileUrl == null) {
                                    // The delete is keyed on request_id alone, so every row
                                    // sharing that request id is removed, not only the current
                                    // one.
                                    db.delete(chatMessageTable, "request_id = ?", arrayOf(message.requestId))
                                }
                            }
                        } finally {
                            cursor.moveToNext()
                        }
                    }
                }
            }
        }

        // Rewrites every super channel row from its deserialized channel.
        private fun deleteSuperChannels(db: SQLiteDatabase) {
            // Only rows with is_super = 1 are read, and each is updated in place by channel_url;
            // no rows are inserted or deleted.
            runInTransaction(db) {
                val cursor = db.query(
                    "sendbird_channel_table",
                    SyncKeys.syncedRangeKeys,
                    "is_super = 1",
                    null,
                    null,
                    null,
                    null
                )
                cursor?.use {
                    // A cursor with no rows makes moveToFirst return false, and nothing is
                    // updated.
                    if (it.moveToFirst()) {
                        while (!it.isAfterLast) {
                            val channelBytes = it.getBlob(it.getColumnIndexOrThrow("serialized_data"))
                            // Blobs that do not deserialize to a GroupChannel are skipped, though
                            // the cursor still advances at the end of the loop.
                            val channel = BaseChannel.deserialize(channelBytes) as? GroupChannel
                            if (channel != null) {
                                val syncedOldestChangeTs = it.getLong(it.getColumnIndexOrThrow("synced_range_oldest"))
                                // A stored oldest timestamp of 0 means no saved range, so the
                                // channel keeps whatever chunk it deserialized with.
                                if (syncedOldestChangeTs > 0L) {
                                    val syncedLatestChangeTs = it.getLong(it.getColumnIndexOrThrow("synced_range_latest"))
                                    val syncedPrevDone = it.getInt(it.getColumnIndexOrThrow("synced_range_prev_done")) == 1
                                    // The chunk's third argument is the inverse of the stored
                                    // synced_range_prev_done flag.
                                    channel.messageChunk = MessageChunk(syncedOldestChangeTs, syncedLatestChangeTs, !syncedPrevDone)
                                }

                                channel.prepareMessageChunks()

                                // Each column the channel table holds is refilled from the
                                // deserialized channel, with booleans stored as 1 or 0.
                                val values = ContentValues()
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
                                // A channel without a last message sorts by its own creation time.
                                // For example, createdAt 1000 with no last message stores 1000.
                                values.put("last_message_ts", channel.lastMessage?.createdAt ?: channel.createdAt)
                                values.put("serialized_data", channel.serializeToBytes())
                                // A channel with no chunk stores 0 for both ends and 0 for
                                // prev_done.
                                values.put("synced_range_oldest", channel.messageChunk?.startTs ?: 0L)
                                values.put("synced_range_latest", channel.messageChunk?.endTs ?: 0L)
                                values.put("synced_range_prev_done", if (channel.messageChunk?.isPrevSyncDone == true) 1 else 0)

                                db.update(
                                    "sendbird_channel_table",
                                    values,
                                    "channel_url = ?",
                                    arrayOf(channel.url)
                                )
                            }

                            it.moveToNext()
                        }
                    }
                }
            }
        }
    }
}
