/*
 * Keeps a group channel's local message store in step with the server by paging forward and
 * backward from the channel's current message chunk, each direction on its own single-thread
 * executor. run prepares the chunk and then picks the loads. With no chunk it loads only backward.
 * Otherwise it submits next and prev loads one after another or together, depending on
 * apiCallCount, and blocks until they finish. Each loop fetches a page, caches the messages,
 * merges them into the channel's chunk, saves the channel and continues from the chunk's new edge
 * until a stop condition holds. Instances are equal by channel URL and ordered by priority, then
 * createdAt.
 */
package app.chat.send

import app.channel.ChannelType
import app.channel.GroupChannel
import app.chat.core.AppSession
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import app.emoji.BaseMessage
import app.error.ChatException
import app.log.LogTag
import app.log.Logger
import app.net.request.message.MessageListRequest
import app.params.MessageListParams2
import app.util.Either
import app.util.HashCombiner
import app.util.Response
import app.util.getAsOrNull
import net.ws.client.ClientType
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import java.util.concurrent.Future
import java.util.concurrent.atomic.AtomicInteger
import java.util.concurrent.atomic.AtomicLong
import kotlin.math.max

/**
 * Each request asks for fetchCount messages in one direction, and a value of -1 in either half of
 * maxLoopCount means that direction has no page cap.
 */
internal class MessageSync(
    private val context: AppSession,
    val channel: GroupChannel,
    private val maxLoopCount: Pair<Int, Int> = Pair(-1, -1), // first: prev, second: next
    private val fetchCount: Int = 100
) : Comparable<MessageSync> {
    /**
     * Two separate executors keep pages in one direction strictly sequential while letting forward
     * and backward loading overlap when run submits both.
     */
    private val prevWorker = Executors.newSingleThreadExecutor()
    private val nextWorker = Executors.newSingleThreadExecutor()

    /**
     * Starts at 0 and only updatePriority changes it, to 1; compareTo ranks the lower value first
     * and breaks ties by the earlier createdAt.
     */
    private val priority = AtomicInteger(0)
    private val createdAt = AtomicLong(System.currentTimeMillis())

    /**
     * Set to false only once, by dispose; after that both submit methods throw and dispose returns
     * at once.
     */
    var isLive: Boolean = true
        private set

    /**
     * Checked only after a page has been handled, so a request already in flight still completes
     * and is cached before the loop stops.
     */
    private fun ExecutorService.isWorkerRunnable(): Boolean {
        return this.isActive() && context.enabled && channel.isLive
    }

    /**
     * Skips forward loading only when the channel's last message timestamp equals the chunk's
     * endTs. For example, a last message at 500 with endTs 500 gives false, endTs 400 gives true,
     * and a null chunk never matches, so it also gives true.
     */
    private fun shouldLoadNext(): Boolean {
        channel.lastMessage?.let {
            val isCurrentSyncCompleted = it.createdAt == channel.messageChunk?.endTs
            return !isCurrentSyncCompleted // if the last chunk's endTs is same as the last message's createdAt, we can skip load next
        }
        return true // load next load anyway
    }

    /**
     * Blocks the worker thread for the session's interval, which spaces out successive page
     * requests in one direction.
     */
    private fun waitBetweenLoops() {
        Thread.sleep(context.sessionInfo.interval)
    }

    /**
     * Blocks on the request queue's future for one page anchored at ts. A missing messages array
     * gives an empty list, and entries that fail to parse are dropped. A Failure rethrows its
     * error, which ends the worker loop and reaches run through Future.get.
     */
    private fun loadMessages(
        channel: GroupChannel,
        ts: Long,
        params: MessageListParams2
    ): List<BaseMessage> {
        Logger.dev(LogTag.MESSAGE_SYNC, "loadFrom $ts, limit=(${params.previousResultSize},${params.nextResultSize})")

        val request = MessageListRequest(
            false,
            channel.url,
            0L,
            Either.EitherRight(ts),
            params,
            params.replyType,
            false,
            includeMetadata = false,
            okHttpType = ClientType.BACK_SYNC
        )

        val response = context.requestQueue.send(request).get()

        return when (response) {
            is Response.Success -> {
                val res = response.value as JsonObject
                val messages: List<JsonObject> =
                    res.getAsOrNull<JsonArray>("messages")?.mapNotNull { it.getAsOrNull<JsonObject>() } ?: emptyList()

                val baseMessages = messages.mapNotNull {
                    BaseMessage.createMessage(
                        context,
                        it,
                        channel.url,
                        ChannelType.GROUP
                    )
                }

                // handle chunked messages
                if (channel.isLive && baseMessages.isNotEmpty()) {
                    // Pages are written to the cache only while the channel is live and only when
                    // non-empty. The loops rely on this write happening before the chunk is
                    // extended.
                    context.channelCacheManager.upsertMessages(baseMessages)
                }

                return baseMessages
            }

            is Response.Failure -> throw response.error
        }
    }

    /**
     * Throws ChatException 800100 at once if disposed; otherwise the returned future completes
     * when the forward loop ends.
     */
    private fun submitNextLoad(ts: Long): Future<*> {
        if (!isLive) throw ChatException(
            "MessageSync is already disposed: ${channel.url}",
            800100
        )

        return nextWorker.submit {
            var nextLoadFrom = ts
            // Rechecked on the worker because the chunk may have moved between run's decision and
            // the start of this task.
            val shouldLoadNext = shouldLoadNext()
            Logger.dev(
                LogTag.MESSAGE_SYNC,
                "loading next with ${channel.messageChunk?.rangeString()}, from: $nextLoadFrom, shouldLoadNext: $shouldLoadNext"
            )

            if (!shouldLoadNext) {
                return@submit
            }

            var loopCount = 0
            val maxNextLoopCount = maxLoopCount.second
            // Zero previous and fetchCount next, so every page reads forward from nextLoadFrom.
            val params = MessageListParams2.create(0, fetchCount)
            do {
                Logger.dev(LogTag.MESSAGE_SYNC, "loading from: $nextLoadFrom")
                // IMPORTANT! loaded messages should be inserted into the database in this action
                val messages = loadMessages(channel, nextLoadFrom, params)
                Logger.dev(LogTag.MESSAGE_SYNC, "messages : ${messages.size}")

                // A page counts as full when the messages other than the anchor's own timestamp
                // reach the requested count. For example, with fetchCount 100, a page of 100 newer
                // messages means more may follow.
                val isFull = params.countMessagesExcluding(messages, nextLoadFrom) >= params.nextResultSize

                // if chunked message list is full, we need to check for the next sync
                val success = channel.updateMessageChunk(MessageChunk.fromMessages(messages))
                // A failed chunk merge ends the loop without advancing the anchor or saving the
                // channel.
                if (!success) {
                    Logger.dev(LogTag.MESSAGE_SYNC, "updateMessageChunk failed. stopping worker")
                    break
                }

                val hasNextSync = isFull && channel.messageChunk != null
                context.channelCacheManager.upsertChannel(channel)
                // A null chunk ends the loop; otherwise the next page starts at the chunk's end
                // timestamp.
                nextLoadFrom = channel.messageChunk?.endTs ?: break
                Logger.dev(LogTag.MESSAGE_SYNC, "hasNext: $hasNextSync, chunk: ${channel.messageChunk}, nextStartTs: $nextLoadFrom")

                // Pre-increment with a strict greater-than allows cap plus one pages. With a cap
                // of 2, loopCount reaches 1 and 2 and continues, then 3 exceeds 2 and breaks after
                // the third page.
                if (maxNextLoopCount != -1 && ++loopCount > maxNextLoopCount) {
                    break
                }

                waitBetweenLoops()

                // Tested after the sleep, so even the final page waits one interval before the
                // task finishes.
                if (!hasNextSync) break
            } while (nextWorker.isWorkerRunnable())

            Logger.dev(LogTag.MESSAGE_SYNC, "loopCount: $loopCount, isEnabled: ${nextWorker.isActive()}")
        }
    }

    private fun submitPrevLoad(ts: Long): Future<*> {
        if (!isLive) throw ChatException(
            "MessageSync is already disposed: ${channel.url}",
            800100
        )

        // Mirrors the forward loop but walks backward from ts, with extra early exits for a
        // finished or already well-filled history.
        return prevWorker.submit {
            var prevLoadFrom = ts

            val currentChunk = channel.messageChunk
            Logger.dev(
                LogTag.MESSAGE_SYNC,
                "loading prev with chunk: ${currentChunk?.rangeString()}, from: $prevLoadFrom, prevSyncDone: ${currentChunk?.isPrevSyncDone}"
            )

            if (currentChunk?.isPrevSyncDone == true) {
                // If previous sync is already done, we don't need to load prev
                return@submit
            }

            // For example, maxLoopCount (3, 2) gives 3 when a chunk exists and 5 when none does. A
            // pair of (3, -1) or (-1, 2) without a chunk falls to the first value, 3 or -1 (no
            // cap).
            val maxPrevLoopCount = when {
                // a chunk exists: use the prev loop count only
                currentChunk != null -> {
                    maxLoopCount.first
                }
                // no chunk yet but maxLoopCount has both prev and next value defined:
                // prev loading covers both counts
                maxLoopCount.first != -1 && maxLoopCount.second != -1 -> {
                    maxLoopCount.first + maxLoopCount.second
                }
                else -> maxLoopCount.first
            }

            Logger.dev(LogTag.MESSAGE_SYNC, "prevLoopCount: $maxPrevLoopCount")


            if (currentChunk != null) {
                val cachedMessageCount =
                    context.channelCacheManager.countMessages(channel)
                // With fetchCount 100 and a cap of 3, 300 cached messages already count as enough.
                // An uncapped prev direction never skips here.
                val isEnough = maxPrevLoopCount != -1 && cachedMessageCount >= fetchCount * maxPrevLoopCount
                if (isEnough) {
                    Logger.dev(
                        LogTag.MESSAGE_SYNC,
                        "prev already loaded. maxPrevLoopCount: $maxPrevLoopCount, fetchCount: $fetchCount, cachedCount: $cachedMessageCount"
                    )
                    return@submit
                }
            }

            val params = MessageListParams2.create(fetchCount, 0)
            var loopCount = 0

            do {
                Logger.dev(LogTag.MESSAGE_SYNC, "loading from: $prevLoadFrom")
                // IMPORTANT! loaded messages should be inserted into the database in this action
                val messages = loadMessages(channel, prevLoadFrom, params)
                Logger.dev(LogTag.MESSAGE_SYNC, "messages : ${messages.size}")

                val isFull = params.countMessagesExcluding(messages, prevLoadFrom) >= params.previousResultSize

                // Unlike the forward path, the page's fullness is handed to the chunk, and
                // hasPrevSync below reads isPrevSyncDone from the merged chunk.
                val success = channel.updateMessageChunk(MessageChunk.fromMessages(messages, isFull))
                if (!success) {
                    Logger.dev(LogTag.MESSAGE_SYNC, "updateMessageChunk failed. stopping worker")
                    break
                }
                // A null chunk counts as prev not done, so the loop may continue.
                val hasPrevSync = channel.messageChunk?.isPrevSyncDone?.not() ?: true
                context.channelCacheManager.upsertChannel(channel)
                // A null chunk restarts the next page from Long.MAX_VALUE, the same anchor run
                // uses when no chunk exists.
                prevLoadFrom = channel.messageChunk?.startTs ?: Long.MAX_VALUE
                Logger.dev(LogTag.MESSAGE_SYNC, "hasPrev: $hasPrevSync, chunk: ${channel.messageChunk}, nextStartTs: $prevLoadFrom")

                // Uses greater-or-equal, unlike the forward loop, so a cap of 2 stops right after
                // the second page.
                if (maxPrevLoopCount != -1 && ++loopCount >= maxPrevLoopCount) {
                    break
                }

                waitBetweenLoops()

                if (!hasPrevSync) break
            } while (prevWorker.isWorkerRunnable())

            Logger.dev(LogTag.MESSAGE_SYNC, "loopCount: $loopCount, enabled: ${prevWorker.isActive()}")
        }
    }

    /**
     * Synchronized, so overlapping run calls on one instance wait for each other. Each call
     * returns only after every load it submitted has finished or thrown.
     */
    @Synchronized
    fun run(apiCallCount: Int) {
        Logger.dev(LogTag.MESSAGE_SYNC, "run : ${channel.url}. apiCallCount: $apiCallCount")

        // prepare message chunks
        channel.prepareMessageChunks()

        val chunk = channel.messageChunk
        when {
            // there is no sync record. call prevLoad(Long.MAX_VALUE) only
            chunk == null -> {
                Logger.dev(LogTag.MESSAGE_SYNC, "no chunk. loading only prev from ${Long.MAX_VALUE}")
                // With no chunk, loading starts from Long.MAX_VALUE and walks backward from the
                // newest messages.
                submitPrevLoad(Long.MAX_VALUE).get()
            }

            else -> {
                // there is last sync record. starting from last
                Logger.dev(LogTag.MESSAGE_SYNC, "starting chunk : ${chunk.rangeString()}")

                when (apiCallCount) {
                    1 -> {
                        val shouldLoadNext = shouldLoadNext()
                        Logger.dev(
                            LogTag.MESSAGE_SYNC, "loading both one by one. shouldLoadNext: $shouldLoadNext, " +
                                    "prevSyncDone: ${chunk.isPrevSyncDone}"
                        )
                        // Request API call one by one
                        if (shouldLoadNext) {
                            submitNextLoad(chunk.endTs).get()
                        }
                        // Reads isPrevSyncDone from the chunk captured before the forward load,
                        // not from whatever chunk that load left behind.
                        if (!chunk.isPrevSyncDone) {
                            submitPrevLoad(chunk.startTs).get()
                        }
                    }

                    else -> {
                        // Request API calls simultaneously
                        val shouldLoadNext = shouldLoadNext()

                        Logger.dev(LogTag.MESSAGE_SYNC, "loading both simultaneously. shouldLoadNext: $shouldLoadNext")

                        val nextFuture = when {
                            shouldLoadNext -> submitNextLoad(chunk.endTs)
                            else -> null
                        }

                        Logger.dev(LogTag.MESSAGE_SYNC, "prevSyncDone : ${chunk.isPrevSyncDone}")

                        val prevFuture = when {
                            chunk.isPrevSyncDone.not() -> submitPrevLoad(chunk.startTs)
                            else -> null
                        }

                        // Waited in order. If the forward future throws, the exception leaves run
                        // before the prev future is awaited, and that task keeps running on its
                        // executor.
                        nextFuture?.get() // wait for both futures
                        prevFuture?.get()
                    }
                }
            }
        }
    }

    /**
     * Only the channel URL counts, matching hashCode, so two syncs for one channel are equal
     * whatever their priority or createdAt.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false

        other as MessageSync

        if (channel.url != other.channel.url) return false

        return true
    }

    override fun hashCode(): Int {
        return HashCombiner.hashAll(channel.url)
    }

    /**
     * Priority first, then createdAt when priorities tie, both read atomically at comparison time.
     */
    override fun compareTo(other: MessageSync): Int {
        return priority.get().compareTo(other.priority.get()).let {
            when {
                it == 0 -> createdAt.get().compareTo(other.createdAt.get())
                else -> it
            }
        }
    }

    /**
     * shutdownNow interrupts a running task, so a worker blocked in Thread.sleep gets an
     * InterruptedException.
     */
    fun dispose() {
        Logger.dev(LogTag.MESSAGE_SYNC, "dispose : $this")

        if (!isLive) return
        isLive = false

        if (prevWorker.isActive()) {
            prevWorker.shutdownNow()
        }

        if (nextWorker.isActive()) {
            nextWorker.shutdownNow()
        }
    }

    override fun toString(): String {
        return "MessageSync(channel=${channel.url}, isLive=$isLive, priority=$priority, createdAt=$createdAt)"
    }

    /**
     * Raises priority to 1 and moves createdAt to now, keeping the larger value if the stored time
     * is already later.
     */
    fun updatePriority() {
        priority.set(1)

        // createdAt never goes backwards
        createdAt.set(max(System.currentTimeMillis(), createdAt.get()))
    }

    companion object {
        /**
         * Builds a fresh instance with new executors and isLive true. It then overwrites the
         * constructor's own createdAt and priority with the source's values, so the copy keeps the
         * same place in ordering.
         */
        fun copy(messageSync: MessageSync) : MessageSync
        {
            return MessageSync(messageSync.context, messageSync.channel, messageSync.maxLoopCount, messageSync.fetchCount).also {
                        it.priority.set(messageSync.priority.get())
                        it.createdAt.set(messageSync.createdAt.get())
            }
        }
    }
}
