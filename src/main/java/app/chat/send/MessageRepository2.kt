/*
 * Loads pages of one group channel's messages around a timestamp, deciding per call whether to
 * read the local message cache or ask the server. The public loaders pass into
 * loadPreviousInternal or loadNextInternal, which set the page shape on a copy of the template
 * params and then go either cache-first through loadMessages or straight to
 * loadMessagesWithoutCache2. Server results are upserted into the cache when the channel supports
 * it, and every message list handed back first gets the params' payload filter through
 * updateCache. checkHugeGap asks the server whether the gap around a point is too large to fill.
 * requestChangeLogs relays changelog updates narrowed to the messages the params match, and
 * dispose releases that changelog source.
 */
package app.chat.send

import app.channel.BaseChannel
import app.channel.GroupChannel
import app.chat.core.AppSession
import app.channel.datasource.GapCheckResult
import app.error.ChatException
import app.emoji.BaseMessage
import app.listener.ChannelSyncHandler
import app.log.Logger
import app.net.request.message.GapMessageListRequest
import app.params.GapCheckParams
import app.params.MessageListParams2
import app.channel.datasource.UpsertResult
import app.params.resetPayloadFilter
import app.storage.StorageSettings
import app.util.Response
import app.util.Either
import app.channel.ChannelType
import com.google.gson.JsonArray
import com.google.gson.JsonElement
import com.google.gson.JsonNull
import com.google.gson.JsonObject
import com.google.gson.JsonPrimitive
import java.math.BigDecimal
import java.math.BigInteger

/**
 * The params passed in act as a template; methods that change page sizes or inclusiveness work on
 * a copy, so one call never changes the shape of the next.
 */
internal class MessageRepository2(
    private val context: AppSession,
    private val channel: GroupChannel,
    private val params: MessageListParams2,
) {
    /**
     * Changelog syncer for this channel, used only by requestChangeLogs and released by dispose.
     */
    private val cache = ChangelogSyncer(context, channel)

    @Throws(Exception::class)
    private fun loadMessages(
        channel: GroupChannel,
        startingPoint: Long,
        params: MessageListParams2,
    ): SyncResult {
        Logger.debug(">> MessageRepository::loadMessages()")
        // The cache path is tried only in offline mode and only when the channel's cached chunk
        // contains the starting point; in every other case control goes straight to the server
        // call below.
        if (context.isOfflineMode && channel.messageChunk?.contains(startingPoint) == true) {
            val list = loadMessagesFromCache2(startingPoint, channel, params)
            Logger.debug(">> MessageRepository::loadMessages(). messageFromCache: ${list.size}")

            // Cached messages are used only if the chunk spans them, and when newer messages are
            // wanted there must be at least nextResultSize of them. For example, with
            // nextResultSize 20 and 12 cached messages newer than startingPoint, withinChunk
            // becomes false and the server is asked instead.
            if (channel.messageChunk?.covers(list) == true) {
                var withinChunk = true
                if (params.nextResultSize > 0) {
                    val nextCount = list.count { it.createdAt > startingPoint }
                    if (nextCount < params.nextResultSize) {
                        Logger.debug(">> MessageRepository::loadMessages(). message in chunk less than limit.")
                        withinChunk = false
                    }
                }

                if (withinChunk) {
                    Logger.debug(">> MessageRepository::loadMessages(). db messages within chunk.")
                    return SyncResult(
                        initialLoad = false,
                        messages = list,
                    )
                }
            }
        }

        // A failed server call is recovered only in offline mode, by reading the cache and marking
        // the result with initialLoad true; online, the exception reaches the caller unchanged.
        val syncresult = try {
            loadMessagesWithoutCache2(channel, startingPoint, params)
                .also {
                    Logger.info("++ load messages result size : ${it.messages.size}")
                }
        } catch (e: Exception) {
            if (context.isOfflineMode) {
                loadMessagesFromCache2(startingPoint, channel, params)
                    .let { syncresult ->
                        SyncResult(
                            initialLoad = true,
                            messages = syncresult,
                        )
                    }
                    .also {
                        Logger.info("++ load messages result size : ${it.messages.size}")
                    }
            } else {
                throw e
            }
        }

        return syncresult
    }

    /**
     * Returns an empty list outside offline mode. In offline mode it runs the cache query with the
     * given params and then applies the payload filter to each result.
     */
    private fun loadMessagesFromCache2(
        ts: Long,
        channel: BaseChannel,
        params: MessageListParams2,
    ): List<BaseMessage> {
        Logger.debug(">> MessageRepository::loadMessagesFromCache()")

        val messages = when (context.isOfflineMode) {
            true -> {
                val result = context.channelCacheManager.getMessagesSince(ts, channel, params)
                Logger.debug(">> MessageRepository::loadMessagesFromCache(). list: ${result.size}")

                updateCache(params, result)

                result
            }

            false -> emptyList()
        }

        return messages
    }

    /**
     * Always queries the server. The request is sent with the payload filter reset, and the
     * results are upserted into the cache when the channel supports caching and the list is
     * non-empty. Only after that is the caller's payload filter applied to the returned messages.
     */
    @Throws(Exception::class)
    private fun loadMessagesWithoutCache2(
        channel: BaseChannel,
        startingPoint: Long,
        params: MessageListParams2,
    ): SyncResult {
        Logger.debug(">> MessageRepository::loadMessagesWithoutCache()")
        val paramsWithPayloadFilter = params.resetPayloadFilter()

        val messages = context.messageManager.getMessages(
            channel,
            Either.EitherRight(startingPoint),
            paramsWithPayloadFilter
        )
        Logger.debug(">> MessageRepository::loadMessagesWithoutCache. messages: ${messages.size}")

        // Stays empty when caching is unsupported or the server returned nothing, so SyncResult
        // always gets a list.
        val upsertResults = ArrayList<UpsertResult>()

        if (channel.isMessageCacheSupported && messages.isNotEmpty()) {
            val result = context.channelCacheManager.upsertMessages(messages, false)
            upsertResults.addAll(result)
        }
        Logger.debug(">> MessageRepository::loadMessagesWithoutCache. upsertResults: ${upsertResults.size}")

        updateCache(params, messages)

        return SyncResult(
            initialLoad = false,
            messages = messages,
            upsertResults = upsertResults,
        )
    }

    /**
     * Builds a forward-only page on a copy of the params, with no previous messages and
     * nextResultSize set to size. Unchunked calls in offline mode take the cache-first route
     * through loadMessages; chunked calls and all online calls go to the server directly.
     */
    @Throws(Exception::class)
    private fun loadNextInternal(
        startingPoint: Long,
        isInclusive: Boolean,
        isChunked: Boolean,
        size: Int,
    ): SyncResult {
        Logger.debug(">> MessageRepository::loadNext()")

        val params = params.copy().apply {
            previousResultSize = 0
            inclusive = isInclusive
            nextResultSize = size
        }

        val syncresult = if (context.isOfflineMode && !isChunked) {
            loadMessages(channel, startingPoint, params)
        } else {
            loadMessagesWithoutCache2(channel, startingPoint, params)
        }

        return syncresult
    }

    /**
     * Counterpart of loadNextInternal for older messages: nextResultSize is zeroed and
     * previousResultSize is set to size before the same choice between cache and server.
     */
    @Throws(Exception::class)
    private fun loadPreviousInternal(
        startingPoint: Long,
        isInclusive: Boolean,
        isChunked: Boolean,
        size: Int,
    ): SyncResult {
        Logger.debug(">> MessageRepository::loadPrevious()")

        val params = params.copy().apply {
            nextResultSize = 0
            inclusive = isInclusive
            previousResultSize = size
        }

        val syncresult = if (context.isOfflineMode && !isChunked) {
            loadMessages(channel, startingPoint, params)
        } else {
            loadMessagesWithoutCache2(channel, startingPoint, params)
        }

        return syncresult
    }

    /**
     * Gap filling always reaches the server, because it takes the chunked path with a fixed page
     * of 100 messages strictly older than startTs.
     */
    @Throws(Exception::class)
    fun fillPreviousGap(startTs: Long): SyncResult {
        Logger.debug("fillPreviousGap, startTs=$startTs")
        return loadPreviousWithoutCache2(startTs, 100)
    }

    /**
     * Same as fillPreviousGap in the newer direction: 100 messages strictly after startTs, fetched
     * from the server.
     */
    @Throws(Exception::class)
    fun fillNextGap(startTs: Long): SyncResult {
        Logger.debug("fillNextGap, startTs=$startTs")
        return loadNextWithoutCache2(startTs, 100)
    }

    /**
     * Uses the params unchanged, so both previousResultSize and nextResultSize apply around
     * startingPoint; it returns an empty list when not in offline mode.
     */
    fun loadPreviousAndNextFromCache2(startingPoint: Long): List<BaseMessage> {
        Logger.debug(">> MessageRepository::loadPreviousAndNextFromCache()")

        val result = loadMessagesFromCache2(
            startingPoint,
            channel,
            params,
        )
        return result
    }

    /**
     * Server-only counterpart of loadPreviousAndNextFromCache2, with the same unchanged params on
     * both sides of startingPoint.
     */
    @Throws(Exception::class)
    fun loadPreviousAndNextWithoutCache2(startingPoint: Long): SyncResult {
        Logger.debug(">> MessageRepository::loadPreviousAndNextWithoutCache()")

        val result = loadMessagesWithoutCache2(
            channel,
            startingPoint,
            params,
        )
        return result
    }

    /**
     * Inclusive and unchunked, so in offline mode a cached page may answer it; the page size comes
     * from the template params.
     */
    @Throws(Exception::class)
    fun loadPrevious(startingPoint: Long): SyncResult {
        Logger.debug(">> MessageRepository::loadPrevious()")
        val syncresult = loadPreviousInternal(
            startingPoint = startingPoint,
            isInclusive = true,
            isChunked = false,
            size = params.previousResultSize,
        )
        return syncresult
    }

    /**
     * Exclusive and chunked, so it always reaches the server with the caller's size.
     */
    @Throws(Exception::class)
    fun loadPreviousWithoutCache2(startingPoint: Long, size: Int): SyncResult {
        Logger.debug(">> MessageRepository::loadPreviousWithoutCache()")

        val syncresult = loadPreviousInternal(
            startingPoint = startingPoint,
            isInclusive = false,
            isChunked = true,
            size = size,
        )
        return syncresult
    }

    /**
     * Inclusive and unchunked like loadPrevious, using the template's nextResultSize as the page
     * size.
     */
    @Throws(Exception::class)
    fun loadNext(startingPoint: Long): SyncResult {
        Logger.debug(">> MessageRepository::loadNext()")
        return loadNextInternal(
            startingPoint = startingPoint,
            isInclusive = true,
            isChunked = false,
            size = params.nextResultSize,
        )
    }

    @Throws(Exception::class)
    fun loadNextWithoutCache2(startingPoint: Long, size: Int): SyncResult {
        Logger.debug(">> MessageRepository::loadNextWithoutCache()")
        val syncresult = loadNextInternal(
            startingPoint = startingPoint,
            isInclusive = false,
            isChunked = true,
            size = size,
        )
        return syncresult
    }

    /**
     * Walks forward through the cache page by page from startingPoint and joins every page into
     * one list. When not in offline mode, the first page is empty and the loop stops at once.
     */
    fun loadNextFromCacheByEnd(startingPoint: Long): List<BaseMessage> {
        Logger.debug(">> MessageRepository::loadNextFromCacheByEnd() ts=$startingPoint")

        val messages = ArrayList<BaseMessage>()
        var startingPoint = startingPoint
        var more: Boolean
        do {
            // Each page includes the current starting point and keeps the template's
            // nextResultSize as its size.
            val params = params.copy().apply {
                previousResultSize = 0
                inclusive = true
            }

            val nextMessages =
                loadMessagesFromCache2(startingPoint, channel, params)
            messages.addAll(nextMessages)

            // A page with no newer messages ends the loop, since startingPoint could not move
            // past it.
            val newerCount = nextMessages.count { it.createdAt > startingPoint }
            // Another page is read only when this one was full. With nextResultSize 30, a page
            // holding 30 newer messages continues from the last message's createdAt, while a page
            // holding 12 ends the loop. With nextResultSize 0, the loop goes on as long as any
            // newer message appears.
            more = newerCount > 0 && newerCount >= params.nextResultSize
            if (nextMessages.isNotEmpty()) {
                startingPoint = nextMessages.last().createdAt
            }
        } while (more)

        return messages
    }

    /**
     * Returns (true, null) when the server reports a huge gap, and (false, result) with the
     * messages on both sides otherwise. A failed request is rethrown. The call blocks until the
     * request future completes.
     */
    @Throws(ChatException::class)
    fun checkHugeGap(hugeGapParams: GapCheckParams): Pair<Boolean, GapCheckResult?> {
        Logger.debug(">> MessageRepository::checkHugeGap(). params: $hugeGapParams")
        // This local copy, with the payload filter reset, shadows the field and is used only for
        // the request; the filter applied later comes from this.params.
        val params = params.resetPayloadFilter()
        val request =
            GapMessageListRequest(params, hugeGapParams, context.subscription)
        val response = context.requestQueue.send(request).get()

        when (response) {
            is Response.Success -> {
                val obj = response.value
                // A missing or unreadable is_huge_gap field counts as false, so the response is
                // then parsed as an ordinary gap result.
                val isHugeGap = obj?.safeGetField<Boolean>("is_huge_gap")
                    ?: false

                if (!isHugeGap) {
                    // Array elements that are not JSON objects are dropped, and so are objects for
                    // which createMessage returns null, so either list may be shorter than the
                    // server's array or empty.
                    val prevMessages = obj
                        .safeGetField<JsonArray>("prev_messages")
                        ?.mapNotNull { element -> element.safeCast<JsonObject>() }
                        .orEmpty()
                        .let { messages ->
                            messages.mapNotNull { map ->
                                BaseMessage.createMessage(
                                    context,
                                    map,
                                    channel.url,
                                    ChannelType.GROUP
                                )
                            }
                        }

                    val nextMessages = obj
                        .safeGetField<JsonArray>("next_messages")
                        .let { nextMessagesJsonArray ->
                            nextMessagesJsonArray
                                ?.mapNotNull { element -> element.safeCast<JsonObject>() }
                        }
                        .orEmpty()
                        .mapNotNull { nextMessagesJsonObject ->
                            BaseMessage.createMessage(
                                context,
                                nextMessagesJsonObject,
                                channel.url,
                                ChannelType.GROUP
                            )
                        }

                    // Missing or unreadable hasmore flags default to false.
                    val hasPrevious = obj.safeGetField<Boolean>("prev_hasmore")
                        ?: false
                    val hasNext = obj.safeGetField<Boolean>("next_hasmore")
                        ?: false

                    // Each side is upserted separately and the results are joined, previous side
                    // first; nothing is written when the channel does not support message caching.
                    val upsertResults = ArrayList<UpsertResult>().apply {
                        if (channel.isMessageCacheSupported) {
                            if (prevMessages.isNotEmpty()) {
                                addAll(
                                    context.channelCacheManager.upsertMessages(prevMessages, false)
                                )
                            }
                            if (nextMessages.isNotEmpty()) {
                                addAll(
                                    context.channelCacheManager.upsertMessages(nextMessages, false)
                                )
                            }
                        }
                    }

                    // this.params is needed here because the local params has its payload filter
                    // reset.
                    updateCache(this.params, prevMessages)
                    updateCache(this.params, nextMessages)

                    return Pair(
                        false,
                        GapCheckResult(
                            prevMessages = prevMessages,
                            nextMessages = nextMessages,
                            prevHasMore = hasPrevious,
                            nextHasMore = hasNext,
                            upsertResults = upsertResults
                        )
                    )
                }
            }
            is Response.Failure -> {
                throw response.error
            }
        }

        return Pair(true, null)
    }

    fun dispose() {
        Logger.debug(">> MessageRepository::dispose()")
        cache.dispose()
    }

    /**
     * Starts an asynchronous changelog fetch with the given token storage and passes results to
     * handler after narrowing them to this repository's params; errors are forwarded unchanged.
     */
    fun requestChangeLogs(
        tokenDataSource: StorageSettings,
        handler: ChannelSyncHandler
    ) {
        Logger.debug(">> MessageRepository::requestChangeLogs()")
        cache.fetchAsync(tokenDataSource, object : ChannelSyncHandler {
            override fun onError(e: ChatException) {
                handler.onError(e)
            }

            override fun onChannelsChanged(
                updated: List<BaseMessage>,
                deleted: List<Long>,
                token: String?
            ) {
                Logger.debug("++ updatedMessages size=${updated.size}, deletedMessageIds size=${deleted.size}, token=$token")
                // Updated messages the params do not match are treated as removals from this view,
                // so their ids are added to the deleted list without reporting any id twice.
                updated.partition {
                    params.matches(it)
                }.let { (allMatchingMessages, otherMessages) ->
                    val allMessages = otherMessages.map { it.messageId }
                    // Ids of the non-matching updated messages are merged into the deleted ids
                    // sent to the handler.
                    val notIncludedIds = deleted.union(allMessages).toList()
                    // Only the matching messages get the payload filter, since the others are
                    // reported as deletions.
                    updateCache(params, allMatchingMessages)
                    handler.onChannelsChanged(allMatchingMessages, notIncludedIds, token)
                }
            }
        })
    }

    companion object {
        /**
         * Calls applyMessageFilter with the params' payload filter on each message and never calls
         * the cache manager; every message list this class returns passes through it.
         */
        private fun updateCache(params: MessageListParams2, messages: List<BaseMessage>) {
            messages.forEach {
                it.applyMessageFilter(params.messagePayloadFilter)
            }
        }
    }

}

// Reads the field [key] as [T]; null when the field is missing or cannot be read as [T].
private inline fun <reified T> JsonObject.safeGetField(key: String): T? {
    if (!has(key)) return null
    return try {
        // Primitives go through safeCast, so a field read as Boolean or Long is converted. Objects
        // and arrays use a reified cast that throws on a type mismatch, and the catch turns that
        // into null. JsonNull falls to the else branch and gives null.
        when (this[key]) {
            is JsonPrimitive -> {
                val element: JsonElement = this[key]
                element.safeCast<T>()
            }
            is JsonObject -> this[key] as T
            is JsonArray -> this[key] as T
            else -> null
        }
    } catch (e: Exception) {
        Logger.debug(e)
        null
    }
}

// Converts this element to [T]; null (and a log line unless the element is JsonNull) when it cannot.
private inline fun <reified T> JsonElement.safeCast(): T? {
    return try {
        // Picks the Gson accessor for the requested class. A class not listed gives null without
        // logging. An accessor that fails, such as asJsonObject on a primitive array element in
        // checkHugeGap, lands in the catch.
        when (T::class) {
            Byte::class -> asByte as T
            Short::class -> asShort as T
            Int::class -> asInt as T
            Long::class -> asLong as T
            Float::class -> asFloat as T
            Double::class -> asDouble as T
            BigDecimal::class -> asBigDecimal as T
            BigInteger::class -> asBigInteger as T
            Char::class -> asCharacter as T
            String::class -> asString as T
            Boolean::class -> asBoolean as T
            JsonObject::class -> asJsonObject as T
            JsonPrimitive::class -> asJsonPrimitive as T
            JsonArray::class -> asJsonArray as T
            JsonNull::class -> asJsonNull as T
            JsonElement::class -> this as T
            else -> null
        }
    } catch (e: Exception) {
        if (this !is JsonNull) {
            Logger.debug("Json parse expected : ${T::class.java.simpleName}, actual: $this")
        }
        null
    }
}
