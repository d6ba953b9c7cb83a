/*
 * Keeps a live set of group channels that match a query, loading pages from a repository and
 * keeping them current through change logs and channel events. loadMore runs page fetches one at a
 * time on a serial executor, and each page updates the held set and a base timestamp. The first
 * page loaded while no change-log token is stored starts a change-log request. Change logs and
 * channel events pass through processChannels, which sorts each channel into add, update or delete
 * against the oldest loaded channel and changes the set under its lock; dispatchChanges then
 * passes the result to the registered listener. Reconnecting loads any pending page and requests
 * change logs again, and dispose stops the executor and the repository.
 */
package app.collection

import app.broadcast.dispatch.ChannelRepository
import app.channel.GroupChannel
import app.channel.datasource.PreferenceCache
import app.channel.filter.ChannelListOrder
import app.channel.filter.ChannelListQuery
import app.chat.core.AppSession
import app.error.ChatException
import app.listener.ChannelMemberListener
import app.listener.GroupChannelListHandler
import app.listener.GroupChannelListener
import app.log.Logger
import app.storage.StorageSettings
import app.util.CallbackUtils.dispatch
import app.util.MaxTimestampTracker
import app.util.SerialExecutor
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicReference

class GroupChannelCollection internal constructor(context: AppSession, query: ChannelListQuery) : BaseCollection(context) {

    /**
     * Receives change notifications. dispatchChanges returns early while this is null.
     */
    private var handler: ChannelMemberListener? = null

    private val query: ChannelListQuery

    private val changeLogFetcher: ChannelRepository

    private val executor: SerialExecutor

    /**
     * True until a repository page reports no more. dispose forces it to false, so loadMore stops
     * fetching.
     */
    private val hasMore = AtomicBoolean(true)

    /**
     * Change-log token from the latest onChannelsChanged. purge sets it to null, and while it is
     * null or empty the next page load starts a new change-log request.
     */
    private val token = AtomicReference("")

    /**
     * Fed from page results or a cached preference, and read back as expiryMillis when change logs
     * are requested.
     */
    private val baseTimestamp = MaxTimestampTracker(0)

    /**
     * Loaded channels, mutated only while synchronized on this set. Callers see them in query
     * order through channelList.
     */
    private val channels = HashSet<GroupChannel>()

    /**
     * Set when a page came back empty while the repository still reported more. checkChanges
     * consumes it to fetch one extra page.
     */
    private val needMore = AtomicBoolean()

    private val comparator: Comparator<GroupChannel>

    init {
        this.query = query
        this.changeLogFetcher = ChannelRepository(context, query)
        this.executor = SerialExecutor.create()

        setLifecycle(CollectionLifecycle.INITIALIZED)
        registerHandlers()

        // Builds the same ordering that GroupChannel.compare uses for this query, and sorts
        // channelList, findOldestChannel and the cache sync.
        comparator = ComparatorFactory.comparatorFor(query.order)
    }

    /**
     * With an empty set or no base channel, only query membership counts, giving ADD or NONE.
     * Otherwise a matching channel that is in a valid position is UPDATE if held and ADD if not,
     * and anything else is DELETE if held and NONE if not. For example, a held channel that no
     * longer matches the query gives DELETE.
     */
    private fun calculateUpdateAction(channel: GroupChannel,
                                      baseChannel: GroupChannel?): ChangeType {
        Logger.dev("++ calculateUpdateAction(). channel: ${channel.url}, baseChannel: ${baseChannel?.url}")

        val belongsTo = query.matches(channel)
        if (channels.isEmpty() || baseChannel == null) return if (belongsTo) ChangeType.ADD else ChangeType.NONE

        val contains = channels.contains(channel)

        Logger.dev("++ contains = $contains, belongsTo = $belongsTo")

        if (belongsTo && isPositionValid(channel, baseChannel)) {
            return if (contains) ChangeType.UPDATE else ChangeType.ADD
        } else {
            return if (contains) ChangeType.DELETE else ChangeType.NONE
        }
    }

    private fun checkChanges() {
        Logger.dev("++ GroupChannelCollection::checkChanges(). needMore: ${needMore.get()}")
        // getAndSet clears the flag before loading, so each flag yields one extra page. That
        // page's channels are reported as joined with a CHANNEL_CHANGELOG context.
        if (needMore.getAndSet(false)) {
            loadMore { channels, _ -> channels?.let { handler?.onMembersJoined(GroupChannelContext(CollectionEventSource.CHANNEL_CHANGELOG), it) } }
        }
        requestChangeLogs()
    }

    /**
     * Follows the Comparator sign convention of the query order, so a negative result means the
     * channel sorts before the base.
     */
    private fun compareWithQuery(channel: GroupChannel, baseChannel: GroupChannel?): Int {
        // Without a base channel, the channel sorts first.
        return baseChannel?.let { GroupChannel.compare(channel, it, query.order, query.order.channelSortOrder) } ?: -1
    }

    /**
     * Cancels cache sync for every URL, including URLs that are not held. It then removes the held
     * channels whose URL is listed and returns them, so they can be reported as deleted.
     */
    private fun removeChannelsByUrls(urls: List<String>): List<GroupChannel> {
        Logger.dev("deleting channels: ${urls.size}")
        if (urls.isEmpty()) return emptyList()
        context.channelCacheManager.cancelChannelsSync(urls)
        synchronized(channels) {
            val channelsToRemove = channels.filter { it.url in urls }
            if (channelsToRemove.isNotEmpty()) {
                channels.removeAll(channelsToRemove.toSet())
                return channelsToRemove
            }
            return emptyList()
        }
    }

    /**
     * Returns true only if at least one of the channels was actually held. onSelfLeft relies on
     * this to decide whether to notify.
     */
    private fun removeChannels(channels: List<GroupChannel>): Boolean {
        Logger.dev("deleting channels: ${channels.size}")
        if (channels.isEmpty()) return false
        channels.forEach { context.channelCacheManager.cancelChannelSync(it.url) }
        return synchronized(this.channels) {
            this.channels.removeAll(channels.toSet())
        }

    }

    private fun findOldestChannel(): GroupChannel? {
        // This is the last element under the query comparator, meaning the channel at the edge of
        // the loaded page that new positions are measured against.
        val channel = channels.sortedWith(comparator).lastOrNull()
        Logger.dev("oldest channel: ${channel?.url}")
        return channel
    }

    /**
     * Fetches pages until one yields a channel that is not already held, the repository reports no
     * more, or the network is down. The finally block always delivers either the new channels or
     * the error to the handler.
     */
    private fun loadMoreInternal(listHandler: GroupChannelListHandler) {
        // The callback lambda reads this variable only when it runs in finally, so it sees
        // whatever error was caught.
        var error: ChatException? = null
        val r = ArrayList<GroupChannel>()

        val callback = { handler: GroupChannelListHandler ->
            if (error != null) {
                handler.onResult(null, error)
            } else {
                handler.onResult(r, null)
                onChangesApplied()
            }
        }

        try {
            ensureInitialized()

            // Returning here still runs the finally block, so the handler receives an empty list.
            if (!hasMore.get()) return

            Logger.dev(">> GroupChannelCollection::loadMore() hasMore=${hasMore}")

            do {
                // Using the held count as the offset continues the listing after what is already
                // loaded.
                val (hasMore, result) = changeLogFetcher.load(channels.size)

                this.hasMore.set(hasMore)

                // Only channels that are not held are reported to the caller. The whole page is
                // still added below, so held copies are replaced with the fetched ones.
                val filteredList = result.filter { it !in channels }
                r.addAll(filteredList)



                updateBaseTimestamp(result)
                if (result.isNotEmpty()) addChannels(result)

                Logger.dev("++ load next result hasMore=$hasMore, result size=${result.size}, filteredSize=${r.size}, limit=${query.limit}")

                // needMore when fetchNext return empty list.
                needMore.set(hasMore && result.isEmpty())

                // Example: a page of 3 channels that are all held, with hasMore true and the
                // network up, leaves r empty, so another page is fetched.
                if (!hasMore || r.isNotEmpty() || !context.isNetworkConnected) break

            } while (true)

            // A missing token means change logs were never fetched, so the first successful page
            // starts the request.
            if (token.get().isNullOrEmpty())
                requestChangeLogs()

        } catch (e: ChatException) {
            error = e
        } catch (e: Exception) {
            error = ChatException(e)
        } finally {
            dispatch(listHandler, callback)
        }
    }

    /**
     * Added channels go to onMembersJoined, updated channels to onMembersLeft, and deleted
     * channels to onMembersInvited, which receives only their URLs.
     */
    private fun dispatchChanges(s_: ChannelChangeSet) {
        if (!isInitialized() || handler == null) return

        if (s_.addedChannels.isNotEmpty()) {
            Logger.info("notify added[${s_.context.source}]: ${s_.addedChannels.size}")
            dispatch(handler) { it.onMembersJoined(s_.context, s_.addedChannels) }
        }
        if (s_.updatedChannels.isNotEmpty()) {
            Logger.info("notify updated[${s_.context.source}]: ${s_.updatedChannels.size}")
            dispatch(handler) { it.onMembersLeft(s_.context, s_.updatedChannels) }
        }
        if (s_.deletedChannels.isNotEmpty()) {
            Logger.info("notify deleted[${s_.context.source}]: ${s_.deletedChannels.size}")
            notifyChannelsDeleted(s_.context, s_.deletedChannels.map { it.url })
        }
        if (s_.hasChanges()) onChangesApplied()
    }

    private fun onChangesApplied() {
    }

    private fun notifyChannelsDeleted(u1: GroupChannelContext, list: List<String>) {
        if (!isInitialized()) return

        dispatch(handler) { it.onMembersInvited(u1, list) }
    }

    /**
     * Takes the first channel of the page. For LATEST_LAST_MESSAGE it uses that channel's last
     * message createdAt if present, and otherwise the channel's createdAt. An empty page falls
     * back to the cached KEY_CHANGELOG_BASE_TS, which is ignored when it is missing or zero.
     */
    private fun updateBaseTimestamp(list: List<GroupChannel>) {
        if (!list.isEmpty()) {
            val firstMatched = list[0]
            if (query.order == ChannelListOrder.LATEST_LAST_MESSAGE) {
                firstMatched.lastMessage?.let { msg ->
                    Logger.dev("===== last message=${msg.message}, createdAt=${msg.createdAt}")
                    baseTimestamp.update(msg.createdAt)
                    // Returns from the whole method, so the channel createdAt fallback below is
                    // skipped.
                    return
                }
            }

            baseTimestamp.update(firstMatched.createdAt)
        } else {
            val ts = PreferenceCache.getLong("KEY_CHANGELOG_BASE_TS")
            Logger.dev("changelogBaseTs=$ts")
            if (ts != null && ts != 0L)
                baseTimestamp.update(ts)
        }
    }

    private fun isPositionValid(channel: GroupChannel, baseChannel: GroupChannel?): Boolean {
        Logger.dev(
                """
            baseChannel=$baseChannel,
            hasMore=${isHasMore},
            compareTo=${compareWithQuery(channel, baseChannel)},
            order=${query.order}"
            """)
        // Any position is accepted when there is no base or no further pages. Otherwise the
        // channel must sort at or before the base, inside the loaded range.
        return baseChannel == null || !isHasMore || (compareWithQuery(channel, baseChannel) <= 0)
    }

    private fun updateChannels(channels: List<GroupChannel>) {
        Logger.dev("updating channels: ${channels.size}")
        if (channels.isEmpty()) return
        synchronized(this.channels) {
            // Adds channels only when at least one of them was held. In that case all the given
            // channels are added, replacing the held instances.
            if (this.channels.removeAll(channels)) {
                this.channels.addAll(channels)
            }
        }
    }

    /**
     *  This will update and reflect channels to interal buffer and also return a copy for notify user.
     */
    private fun processChannels(source: CollectionEventSource, channels: List<GroupChannel>): ChannelChangeSet {
        Logger.dev("source: $source, channels: ${channels.size}")

        // Computed once before any change, so every channel in the batch is judged against the
        // same edge.
        val oldestChannel = findOldestChannel()
        val result = channels.groupBy { calculateUpdateAction(it, oldestChannel) }

        val newChannels = result[ChangeType.ADD] ?: emptyList()
        val updatedChannels = result[ChangeType.UPDATE] ?: emptyList()
        val deletedChannels = result[ChangeType.DELETE] ?: emptyList()

        addChannels(newChannels)
        updateChannels(updatedChannels)
        removeChannels(deletedChannels)

        return ChannelChangeSet(source, newChannels, updatedChannels, deletedChannels)
    }

    private fun addChannels(channels: List<GroupChannel>) {
        Logger.dev("adding channels: ${channels.size}")
        if (channels.isEmpty()) return

        synchronized(this.channels) {
            // Removing first makes an equal held channel be replaced by the incoming instance,
            // because HashSet.add keeps an existing equal element.
            this.channels.removeAll(channels)
            this.channels.addAll(channels)
        }

        context.channelCacheManager.syncChannels(channels)
    }

    // ==========================================================================================
    // Collection API
    // ==========================================================================================
    fun getToken(): AtomicReference<String> {
        return token
    }

    /**
     * Copies under the lock and sorts the copy outside it. Returns an empty list when the
     * collection is not initialized.
     */
    val channelList: List<GroupChannel> get() = if (!isInitialized()) emptyList() else synchronized(channels) { channels.toList() }.sortedWith(comparator)

    val isHasMore: Boolean
        get() = if (!isInitialized()) false else hasMore.get()

    fun loadMore(listHandler: GroupChannelListHandler) {
        Logger.dev(">> GroupChannelCollection::loadMore()")
        // A collection that is not initialized gets error 800600. An initialized collection with
        // no more pages gets an empty list.
        if (!isHasMore || !isInitialized()) {
            dispatch(listHandler) { handler ->
                if (!isInitialized()) {
                    handler.onResult(null, ChatException("Collection has been disposed.", 800600))
                } else {
                    handler.onResult(emptyList(), null)
                }
            }
            return
        }

        // The serial executor keeps page loads and change-log updates from overlapping.
        executor.submit { loadMoreInternal(listHandler) }
    }

    // ==========================================================================================
    // Sync processing
    // ==========================================================================================
    fun requestChangeLogs() {
        Logger.dev("++ GroupChannelCollection::requestChangeLogs()")

        // Should set current channels to cache.
        val channels = this.channels.toList()
        // Pushes the held channels to the cache in query order before asking for changes.
        if (channels.isNotEmpty()) {
            context.channelCacheManager.syncChannels(channels.sortedWith(comparator))
        }

        changeLogFetcher.requestChangeLogs(object : StorageSettings {
            override val name: String? get() = token.get()
            override val expiryMillis: Long get() {
                val ts = baseTimestamp.get()
                Logger.dev(">> GroupChannelCollection::getDefaultTimestamp() ts=$ts")
                return ts
            }

            override fun purge() {
                // Clearing the token makes the next page load request change logs from scratch.
                token.set(null)
            }
        }, object : GroupChannelListener {
            override fun onChannelsChanged(updatedChannels: List<GroupChannel>, deletedChannelUrls: List<String>, token: String?, hasMore: Boolean) {
                Logger.dev("++ updatedChannels size=${updatedChannels.size}, deletedChannelUrls size=${deletedChannelUrls.size}, token=$token, hasMore=$hasMore")
                // Stored before the update is applied, so the token moves forward even when the
                // executor is not running and the update is skipped.
                this@GroupChannelCollection.token.set(token)

                // Applied on the loading executor, so a change log never interleaves with a page
                // being added.
                if (executor.isRunning) executor.submit {
                val s_ = processChannels(CollectionEventSource.CHANNEL_CHANGELOG, updatedChannels)
                // Deletions by URL are merged into the same change set, so one dispatch reports
                // both, with duplicates dropped.
                s_.appendDeletedChannels(removeChannelsByUrls(deletedChannelUrls))

                dispatchChanges(s_)
                }
            }
        })
    }

    fun setHandler(handler: ChannelMemberListener?) {
        // After dispose a new handler is ignored and a warning is logged.
        if (isDisposed()) {
            Logger.warn("GroupChannelCollectionHandler is not set because collection has been disposed")
            return
        }

        this.handler = handler
    }

    override fun onSelfLeft(collectionEventSource: CollectionEventSource, channel: GroupChannel) {
        Logger.info(">> GroupChannelCollection::onChannelDeleted() source : $collectionEventSource")
        // Notifies only if the channel was actually held, so leaving an unloaded channel produces
        // no callback.
        if (removeChannels(listOf(channel))) {
            notifyChannelsDeleted(GroupChannelContext(collectionEventSource), listOf(channel.url))
            onChangesApplied()
        }
    }

    override fun onChannelDeleted2(collectionEventSource: CollectionEventSource, channelUrl: String) {
        // Looks up the held channel by URL under the lock. An unknown URL is ignored.
        val channel = synchronized(channels) {
            channels.firstOrNull { it.url == channelUrl }
        }

        channel?.let { onSelfLeft(collectionEventSource, it) }
    }

    override fun onChannelChanged(collectionEventSource: CollectionEventSource, channel: GroupChannel) {
        Logger.info(">> GroupChannelCollection::onChannelUpdated() source : $collectionEventSource")
        // A single changed channel goes through the same classification as a change-log batch.
        dispatchChanges(processChannels(collectionEventSource, listOf(channel)))
    }

    override fun onMemberCountChanged(collectionEventSource: CollectionEventSource, channels: List<GroupChannel>) {
        Logger.info(">> GroupChannelCollection::onChannelsUpdated() source : $collectionEventSource")
        dispatchChanges(processChannels(collectionEventSource, channels))
    }

    override fun onReconnected() {
        // Loads the extra page if one is pending, then requests change logs.
        checkChanges()
    }

    override fun dispose() {
        // Runs under the base lock. It cancels and shuts down the executor, disposes the
        // repository, and sets hasMore to false so later loadMore calls return without fetching.
        synchronized(lock) {
            Logger.info(">> GroupChannelCollection::dispose()")
            super.dispose()

            executor.cancelAll(true)
            executor.shutdown()

            changeLogFetcher.dispose()

            hasMore.set(false)
            setHandler(null)
        }
    }

    companion object ComparatorFactory {
        fun comparatorFor(groupChannelListQueryOrder: ChannelListOrder): Comparator<GroupChannel> {
            return Comparator { channel, other ->
                GroupChannel.compare(channel, other, groupChannelListQueryOrder, groupChannelListQueryOrder.channelSortOrder)
            }
        }
    }
}
