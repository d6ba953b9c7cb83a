/*
 * Keeps per-channel in-memory lists of pending and failed messages beside a message store that is
 * reached through the base class's addDbJob and addDbJobForced. On an upsert, the first cached
 * copy with the same requestId is removed from the pending list or the failed list, and the new
 * message is cached by its status. The code then works out a transition type from the old and new
 * statuses and sends every result that is not NOTHING to the listeners registered by key. Reads of
 * pending or failed lists are served from memory under one lock. Other reads and updates go to the
 * dao through companion helpers.
 */
package app.channel.datasource

import app.channel.BaseChannel
import app.channel.GroupChannel
import app.chat.core.AppSession
import app.emoji.BaseMessage
import app.emoji.MessageEvent
import app.emoji.MessageRequest
import app.emoji.SendingStatus
import app.emoji.UserMessage
import app.log.Logger
import app.params.MessageListParams2
import app.poll.Poll
import app.poll.source.dao.ItemDao
import app.events.Broadcaster
import java.util.concurrent.locks.ReentrantLock
import kotlin.concurrent.withLock

internal class MessageDataSource(
    override val cacheContext: AppSession,
    override val database: DatabaseManager,
    private val broadcaster: Broadcaster<UpsertListener> = Broadcaster(false)
) : BaseDataSource<ItemDao>(cacheContext, database), MessageDao {
    /**
     * When the session reports no subscription, upsertMessages and the three in-memory readers
     * return empty lists without touching the cache or the store.
     */
    private fun isUnavailable() = cacheContext.hasNoSubscription()

    /**
     * Each remaining result produces one onResultUpserted call per listener, so an empty or
     * all-NOTHING list produces no callbacks; callers invoke this after the lock is released.
     */
    private fun notifyUpsertResults(results: List<UpsertResult>) {
        Logger.dev(">> MessageDataSource::notifyUpsertResults results size: ${results.size}")

        results
            .filter { it.type != UpsertResult.UpsertType.NOTHING }
            .forEach {
                broadcaster.forEachListener { listener -> listener.onResultUpserted(it) }
            }
    }


    /**
     * Lists are keyed by channel URL and keep insertion order; every read or write of either map
     * shown here happens while lock is held.
     */
    private val pendingMessages: MutableMap<String /* channelUrl */, MutableList<BaseMessage>> = mutableMapOf()
    private val failedMessages: MutableMap<String /* channelUrl */, MutableList<BaseMessage>> = mutableMapOf()
    private val lock = ReentrantLock()

    override val dao: ItemDao?
        get() = database.messageDao

    /**
     * Caller must hold lock. Messages with status SUCCEEDED or any status other than PENDING or
     * FAILED are not cached, so a succeeded message leaves memory once its earlier copy is
     * removed; a null status throws from the non-null assertion.
     */
    private fun cacheByStatus(message: BaseMessage) {
        when (message.sendingStatus!!) {
            SendingStatus.PENDING -> pendingMessages.getOrPut(message.channelUrl) { mutableListOf() }.add(message)
            SendingStatus.FAILED -> failedMessages.getOrPut(message.channelUrl) { mutableListOf() }.add(message)
            else -> {}
        }
    }

    /**
     * Removes and returns only the first entry whose requestId matches; later duplicates stay, and
     * null means no match. It is used for both the pending and failed lists.
     */
    private fun removePendingByRequestId(list: MutableList<BaseMessage>, requestId: String): BaseMessage? {
        val it = list.iterator()
        while (it.hasNext()) {
            val m = it.next()
            if (m.requestId == requestId) {
                it.remove()
                return m
            }
        }
        return null
    }

    /**
     * Removes as well as finds: the failed list is searched only when the channel has no pending
     * list or that list has no match, so a request cached in both loses only its pending copy.
     */
    private fun findPendingMessage(message: BaseMessage): BaseMessage? {
        return pendingMessages[message.channelUrl]?.let { removePendingByRequestId(it, message.requestId) }
            ?: findFailedMessage(message)
    }


    private fun findFailedMessage(message: BaseMessage): BaseMessage? {
        return failedMessages[message.channelUrl]?.let { removePendingByRequestId(it, message.requestId) }
    }

    /**
     * The earlier copy is removed before the new one is cached, so the cache ends up holding the
     * new object. Example: a cached PENDING "r1" and an incoming FAILED "r1" give
     * PENDING_TO_FAILED and move r1 to the failed list; no cached copy and PENDING gives
     * PENDING_CREATED; PENDING after PENDING gives NOTHING, yet the copy is still replaced.
     */
    private fun toUpsertResult(message: BaseMessage): UpsertResult {
        val previous = findPendingMessage(message)

        cacheByStatus(message)

        val upsertType = if (previous != null) {
            when (previous.sendingStatus) {
                SendingStatus.PENDING -> when (message.sendingStatus) {
                    SendingStatus.FAILED -> UpsertResult.UpsertType.PENDING_TO_FAILED
                    SendingStatus.SUCCEEDED -> UpsertResult.UpsertType.PENDING_TO_SUCCEEDED
                    else -> UpsertResult.UpsertType.NOTHING
                }
                SendingStatus.FAILED -> when (message.sendingStatus) {
                    SendingStatus.SUCCEEDED -> UpsertResult.UpsertType.FAILED_TO_SUCCEEDED
                    SendingStatus.PENDING -> UpsertResult.UpsertType.FAILED_TO_PENDING
                    else -> UpsertResult.UpsertType.NOTHING
                }
                else -> UpsertResult.UpsertType.NOTHING
            }
        } else {
            when (message.sendingStatus) {
                SendingStatus.PENDING -> UpsertResult.UpsertType.PENDING_CREATED
                else -> UpsertResult.UpsertType.NOTHING
            }
        }

        return UpsertResult(previous, message, upsertType)
    }

    /**
     * The whole batch runs under one lock hold, giving one result per message in input order.
     */
    private fun updateMemoryCache(messages: List<BaseMessage>): List<UpsertResult> {
        Logger.dev(">> MessageDataSource::updateMemoryCache messages size: ${messages.size}")
        lock.withLock {
            return messages.map { message -> toUpsertResult(message) }
        }
    }

    /**
     * URLs with no cached lists are ignored.
     */
    private fun clearMemoryCacheForChannels(channels: List<String>) {
        Logger.dev(">> MessageDataSource::clearMemoryCache(), channels: ${channels.size}")
        lock.withLock {
            channels.forEach {
                pendingMessages.remove(it)
                failedMessages.remove(it)
            }
        }
    }

    override fun clearAll() {
        Logger.dev(">> MessageDataSource::clearMemoryCache()")
        lock.withLock {
            failedMessages.clear()
            pendingMessages.clear()
        }
    }

    override fun removeUpsertListener(key: String) {
        broadcaster.removeByKey(key)
    }

    /**
     * Registers the handler with the broadcaster under key; removeUpsertListener drops it by the
     * same key.
     */
    override fun loadMessages2(key: String, handler: UpsertListener) {
        broadcaster.putWithKey(key, handler)
    }

    //// Pending Messages
    override fun getMessageByKey(channelUrl: String, requestId: String): BaseMessage? {
        Logger.dev(">> MessageDataSource::getPendingMessage(). channelUrl: $channelUrl, requestId: $requestId")

        // Returns the first pending match without removing it; failed messages are not searched.
        lock.withLock {
            pendingMessages[channelUrl]?.forEach {
                if (it.requestId == requestId) {
                    return it
                }
            }
            return null
        }
    }

    override fun updateMessage(message: BaseMessage, notify: Boolean) {
        Logger.dev(">> MessageDataSource::cancelMessage(), requestId = ${message.requestId}, notify: $notify")
        // Schedules a store check on a one-entry list and discards its result.
        addDbJobForced(emptyList(), false) { deleteMessageInDao(message, it) }
        lock.withLock {
            // Removes the first cached pending copy with this requestId, or failing that the
            // failed copy; the removed message is not used.
            findPendingMessage(message)
        }

        // Listeners receive the passed message even when no cached copy was found.
        if (notify) {
            broadcaster.forEachListener {
                it.onMessageChanged(message)
            }
        }
    }

    override fun purge() {
        Logger.dev(">> MessageDataSource::loadAllLocalMessages()")
        // This appends to the maps without clearing them first, so
        // running it twice duplicates entries.
        addDbJob(null) { dao ->
            val active = dao.getActive()
            // Both store reads finish before the lock is taken, so the lock covers only the
            // in-memory appends; statuses of loaded messages are not checked, and placement
            // follows which query returned them.
            val all = dao.getAll()
            lock.withLock {
                active.forEach { pendingMessages.getOrPut(it.channelUrl) { mutableListOf() }.add(it) }
                all.forEach { failedMessages.getOrPut(it.channelUrl) { mutableListOf() }.add(it) }
            }
            Logger.dev("load all local messages finished()")
        }
    }

    //update the failed list in message data source
    override fun insertMessages(autoResendMessages: List<BaseMessage>) {
        Logger.dev(">> messages size: ${autoResendMessages.size}")
        // Messages that cannot be copied are skipped. Each copy is marked FAILED and no longer
        // registered for auto-resend before it is stored.
        val updated = autoResendMessages.mapNotNull { message ->
            BaseMessage.clone(message)?.apply {
                sendingStatus = SendingStatus.FAILED
                isAutoResendRegistered = false
            }
        }
        // The copies, not the originals, are stored and then cached. Example: a copy whose
        // requestId has a pending entry gives PENDING_TO_FAILED; one with a failed entry gives
        // NOTHING, because FAILED to FAILED has no type; one with no entry gives NOTHING but is
        // still added to the failed list.
        addDbJobForced(true, false) { upsertFailedInDao(updated, it) }
        notifyUpsertResults(updateMemoryCache(updated))
    }

    override fun countByIds(messageIds: List<Long>): Int {
        Logger.dev(">> MessageDataSource::deleteAllByIds(). ids: ${messageIds.size}")
        // Returns the count from the dao's removeByIds.
        return addDbJobForced(0, false) { deleteByIdsInDao(messageIds, it) }
    }

    override fun upsertMessages(messages: List<BaseMessage>, notify: Boolean, preCalculatedResults: List<UpsertResult>?): List<UpsertResult> {
        Logger.dev(">> MessageDataSource::upsertAll()")
        // When unavailable, neither the store nor the cache is touched.
        if (isUnavailable()) {
            return emptyList()
        }

        addDbJob(true) { upsertMessagesInDao(messages, it) }
        // the memory cache is always updated, even when results were calculated beforehand
        val cacheResults = updateMemoryCache(messages)
        // Precalculated results replace the cache results both for notification and for the return
        // value; an empty precalculated list therefore notifies nobody.
        val results = preCalculatedResults ?: cacheResults
        if (notify) {
            notifyUpsertResults(results)
        }
        return results
    }

    ////functions for failed messages
    override fun getMessagesByChannel(channel: BaseChannel): List<BaseMessage> {
        Logger.dev(">> MessageDataSource::loadFailedMessages() channel: ${channel.url}")
        if (isUnavailable()) {
            return emptyList()
        }
        lock.withLock {
            // Returns the failed list for the channel URL, or an empty list if none exists.
            return failedMessages[channel.url] ?: emptyList()
        }
    }

    override fun getMessageById(messageId: Long): BaseMessage? {
        Logger.dev(">> MessageDataSource::BaseMessage(), messageId = $messageId")
        return addDbJob(null) { findById(messageId, it) }
    }

    override fun getMessagesSince(ts: Long, channel: BaseChannel, params: MessageListParams2): List<BaseMessage> {
        Logger.dev(">> MessageDataSource::loadMessages(). ts: $ts, channel: ${channel.url}, params: $params")
        // Delegates paging to the dao's findPage with the timestamp and params unchanged.
        return addDbJob(emptyList()) { loadMessagesFromDao(ts, channel, params, it) }
    }

    override fun getMessageIds(channel: BaseChannel, failedMessages: List<BaseMessage>): List<String> {
        Logger.dev(">> MessageDataSource::removeFailedMessages() channel: ${channel.url}, failed messages size: ${failedMessages.size}")
        // The parameter failedMessages shadows the field inside this method; the dao result of
        // this job is discarded.
        addDbJobForced(emptyList(), false) { removeFailedInDao(channel, failedMessages, it) }
        lock.withLock {
            // For each given message, removes its first cached failed copy by requestId and
            // returns the requestIds actually removed, in input order; messages with no cached
            // failed copy contribute nothing.
            return failedMessages.mapNotNull {
                findFailedMessage(it)?.requestId
            }
        }
    }

    override fun countMessages(channel: GroupChannel): Int {
        Logger.dev(">> MessageDataSource::getCount(), channelUrl=${channel.url}, chunk={groupChannel.messageChunk}")
        // Returns the dao's updateRecord result for the channel.
        return addDbJob(0) { getCountInDao(channel, it) }
    }

    override fun clearDb(): Boolean {
        Logger.dev(">> MessageDataSource::clearDb()")
        // This is the only addDbJobForced call in this class that passes true as its second
        // argument.
        return addDbJobForced(true, true) { clearAllInDao(it) }
    }

    override fun updateReaction(event: MessageEvent): BaseMessage? {
        Logger.dev(">> MessageDataSource::updateReaction()")
        return addDbJob(null) { updateReactionInDao(event, it) }
    }

    override fun deleteMessages(channelUrls: List<String>): Int {
        Logger.dev(">> MessageDataSource::deleteMessagesOfChannels(): ${channelUrls.size}")
        // Memory is cleared before the store deletion is scheduled.
        clearMemoryCacheForChannels(channelUrls)
        return addDbJobForced(0, false) { deleteByChannelUrlsInDao(channelUrls, it) }
    }

    ////functions for pending messages
    override fun getMessagesBefore(channel: BaseChannel): List<BaseMessage> {
        Logger.dev(">> MessageDataSource::loadPendingMessages(). channel: ${channel.url}")
        if (isUnavailable()) {
            return emptyList()
        }

        lock.withLock {
            // Returns the pending list for the channel URL, or an empty list if none exists.
            return pendingMessages[channel.url] ?: emptyList()
        }
    }

    override fun updateChannelReadAt(channelUrl: String, messageOffset: Long): Int {
        Logger.dev(">> MessageDataSource::deleteAllBefore(), messageOffset = $messageOffset")
        // Only the store is affected; cached pending and failed lists for the channel stay as they
        // are.
        return addDbJobForced(0, false) { deleteAllBeforeInDao(channelUrl, messageOffset, it) }
    }

    override fun getAllMessages(): List<BaseMessage> {
        Logger.dev(">> MessageDataSource::loadAllPendingMessages()")
        if (isUnavailable()) {
            return emptyList()
        }
        lock.withLock {
            // Builds a new list in channel insertion order, since mutableMapOf keeps key order,
            // then in list order.
            return pendingMessages.values.flatten()
        }
    }

    override fun updateThreadInfo(event: MessageRequest): BaseMessage? {
        Logger.dev(">> MessageDataSource::updateThreadInfo()")
        return addDbJob(null) { updateThreadInfoInDao(event, it) }
    }

    override fun updateMessagePoll(poll: Poll): List<UserMessage> {
        Logger.dev(">> MessageDataSource::updatePoll(). poll: $poll")
        return addDbJob(emptyList()) { updatePollInDao(poll, it) }
    }

    /**
     * Each helper wraps dao calls and takes the dao as its last parameter, the value handed to the
     * job lambdas above.
     */
    companion object {
        private fun findById(messageId: Long, dao: ItemDao): BaseMessage? {
            return dao.findById(messageId)
        }

        private fun loadMessagesFromDao(ts: Long, channel: BaseChannel, params: MessageListParams2, dao: ItemDao): List<BaseMessage> {
            return dao.findPage(ts, channel, params)
        }

        private fun upsertFailedInDao(messages: List<BaseMessage>, dao: ItemDao): Boolean {
            return dao.updateAll(messages)
        }

        private fun clearAllInDao(dao: ItemDao): Boolean {
            dao.clear()
            // Reports success unconditionally once clear returns.
            return true
        }

        private fun removeFailedInDao(channel: BaseChannel, messages: List<BaseMessage>, dao: ItemDao): List<String> {
            return dao.findIds(channel, messages)
        }

        private fun deleteMessageInDao(entry: BaseMessage, dao: ItemDao): List<Boolean> {
            return dao.existsAll(listOf(entry))
        }

        private fun deleteAllBeforeInDao(channelUrl: String, ts: Long, dao: ItemDao): Int {
            return dao.deleteByKey(channelUrl, ts)
        }

        private fun deleteByIdsInDao(ids: List<Long>, dao: ItemDao): Int {
            return dao.removeByIds(ids)
        }

        private fun deleteByChannelUrlsInDao(channels: List<String>, dao: ItemDao): Int {
            return dao.deleteByIds(channels)
        }

        private fun upsertMessagesInDao(messages: List<BaseMessage>, dao: ItemDao): Boolean {
            return dao.updateAll(messages)
        }

        private fun getCountInDao(channel: GroupChannel, dao: ItemDao): Int {
            return dao.updateRecord(channel)
        }

        private fun updateReactionInDao(event: MessageEvent, dao: ItemDao): BaseMessage? {
            // Returns null without writing when the message is missing or applyReactionEvent
            // returns false; otherwise the changed message is written back and returned.
            val message = dao.findById(event.messageId)?.takeIf { it.applyReactionEvent(event) } ?: return null
            dao.insertEntry(message)
            return message
        }

        private fun updatePollInDao(poll: Poll, dao: ItemDao): List<UserMessage> {
            // Every message found for the poll id gets the new poll, and the whole list is written
            // in one updateAll call.
            val list = dao.findOptionsById(poll.pollId)
            list.forEach { message ->
                message.setPoll(poll)
            }
            dao.updateAll(list)
            // The list is returned whatever updateAll reports.
            return list
        }

        private fun updateThreadInfoInDao(event: MessageRequest, dao: ItemDao): BaseMessage? {
            // Returns null without writing when the message is missing or applyThreadInfo returns
            // false; otherwise the changed message is written back and returned.
            val message = dao.findById(event.messageId)?.takeIf { it.applyThreadInfo(event) } ?: return null
            dao.insertEntry(message)
            return message
        }
    }
}
