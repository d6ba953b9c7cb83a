/*
 * Pages through the user's group channels once per list order, each on its own single-thread
 * executor, and writes every page to the repository. After each page it persists the page token
 * and the fetched URLs, so a later run resumes after the last stored page. Alongside paging, it
 * requests change logs for each order and passes updated and deleted channels to the listener. The
 * first order to finish paging marks the whole sync complete and is recorded as the fastest, and
 * later runs only poll change logs for that order with one shared token. prepareQuery must run
 * before an order is synced, and stop clears that state and interrupts the executors.
 */
package app.broadcast.dispatch

import app.chat.core.AppSession
import app.channel.GroupChannel
import app.channel.datasource.ChannelRepository
import app.channel.datasource.PreferenceCache
import app.channel.filter.ChannelListOrder
import app.channel.filter.ChannelListQuery
import app.error.ChatException
import app.listener.GroupChannelListener
import app.log.Logger
import app.params.ChannelListQueryParams
import app.params.GroupChannelChangeLogsParams
import app.storage.StorageSettings
import app.util.JsonArrayHelper
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import kotlin.math.max

/**
 * Synchronizes my group channel list into the local data source and keeps it up to date with change logs.
 */
internal class ChannelSyncManager(context: AppSession, channelDataSource: ChannelRepository) : ChannelDataSource {
    private val context: AppSession
    private val channelDataSource: ChannelRepository

    /**
     * Interface for getting result.
     */
    private var syncCallback: QueryCallback? = null

    /**
     * Callback for delivering change logs events.
     */
    var listener: ChannelSyncListener? = null
        private set
    /**
     * Floor for the page size in createQuery: a query limit of 20 becomes 40, and 100 stays 100.
     */
    private var defaultLimit = 40
    /**
     * Holds one sync query per order, created once and reused, so its token and hasNext carry over
     * between clearCache calls.
     */
    private val queries = ConcurrentHashMap<ChannelListOrder, ChannelListQuery>()
    /**
     * Holds, per order, the URLs fetched so far. If an order has no entry here, storeSyncedUrls
     * does nothing for it.
     */
    private val syncedUrls = ConcurrentHashMap<ChannelListOrder, MutableSet<String>>()
    /**
     * Collects the per-query executors so that stop can interrupt them.
     */
    private val executors: MutableList<ExecutorService>

    interface ChannelSyncListener {
        /**
         * Called when channels were updated or deleted.
         *
         * @param channels        Channels changed for deleted or updated
         * @param deletedChannelUrls Channel url of deleted channel
         * @param hasMore         Whether there are more channels that match the query.
         */
        fun onChannelsUpdated(channels: List<GroupChannel>, deletedChannelUrls: List<String>, hasMore: Boolean)
        fun onError(e: Exception)
    }

    interface QueryCallback {
        fun onResult(channels: List<GroupChannel>)
        fun onError(e: Exception)
        fun onComplete()
    }

    init {
        this.channelDataSource = channelDataSource
        this.context = context

        executors = ArrayList()
        // Loads the list of already synchronized channel URLs from local storage
        // to restore the app's in-memory references
        restoreSyncedUrls()
    }

    /**
     * Marks channel sync as complete.
     */
    private fun setSyncCompleted(order: ChannelListOrder) {
        Logger.dev(">> ChannelSyncManager::setSyncCompleted() order=" + order)
        PreferenceCache.putBoolean(KEY_CHANNEL_SYNC_COMPLETE, true)
        // Copies the per-order change logs token to the shared key, because after completion
        // requestChangeLogs reads and writes only the shared token.
        getChangeLogsToken(order)?.let {
            PreferenceCache.putString(KEY_LAST_CHANNEL_CHANGELOGS_SYNC_TOKEN, it)
        }
        // clearCache reads this order back through fastestOrder and from then on requests change
        // logs only for it.
        PreferenceCache.putInt(KEY_FASTEST_COMPLETED_ORDER, order.numValue)
        // Used as the change logs starting time when the shared token is absent; see expiryMillis
        // in requestChangeLogs.
        PreferenceCache.putLong(KEY_LAST_CHANNEL_CHANGELOGS_SYNC_TS, context.sessionInfo.timestamp())
        // Removes only the persisted URL sets; the in-memory sets in syncedUrls stay in place.
        PreferenceCache.remove(KEY_SYNCED_CHANNEL_URLS_BY_ALPHABETICAL)
        PreferenceCache.remove(KEY_SYNCED_CHANNEL_URLS_BY_LASTMESSAGE)
        PreferenceCache.remove(KEY_SYNCED_CHANNEL_URLS_BY_CHRONOLOGICAL)
    }

    /**
     * Stores unique URLs of synced channels in memory and persists them.
     */
    @Synchronized
    private fun storeSyncedUrls(order: ChannelListOrder, channels: List<GroupChannel>, deletedChannelUrls: List<String>?) {
        Logger.dev("order : " + order + ", added : " + channels.size + ", deleted : " + (deletedChannelUrls?.size ?: -1))

        // Stores nothing if prepareQuery has not created a set for this order, or if stop has
        // cleared the map.
        val urls = syncedUrls[order] ?: return

        for (channel in channels) {
            urls.add(channel.url)
        }

        // Additions are applied before removals, so a URL that appears in both lists ends up
        // absent.
        if (!(deletedChannelUrls == null || deletedChannelUrls.isEmpty())) {
            urls.removeAll(deletedChannelUrls)
        }

        // Rewrites the whole set for the order on every call, not only the change.
        PreferenceCache.putString(ChannelSyncKeys.syncedUrlsKey(order), JsonArrayHelper.join(urls))
    }

    /**
     * Returns the same map instance as syncedUrls, so writes through it change the manager's
     * state; restoreSyncedUrls relies on this.
     */
    val syncedUrlsMap: MutableMap<ChannelListOrder, MutableSet<String>>
        get() = syncedUrls

    private fun getChangeLogsTimestamp(order: ChannelListOrder): Long {
        val channel = channelDataSource.getChannelByOrder(order)

        // If no channel, it falls back to the base timestamp
        if (channel == null) {
            Logger.dev("__ changeLogs default timestamp(changelogBaseTs)=" + context.sessionTimeout)
            return context.sessionTimeout
        }

        val ts: Long
        // Example: under LATEST_LAST_MESSAGE, a channel with no last message falls back to its own
        // createdAt. For other orders besides CHRONOLOGICAL, a sessionTimeout of Long.MAX_VALUE is
        // replaced by the current time.
        when (order) {
            ChannelListOrder.LATEST_LAST_MESSAGE -> ts = channel.lastMessage?.createdAt ?: channel.createdAt
            ChannelListOrder.CHRONOLOGICAL -> ts = channel.createdAt
            else -> ts = if (context.sessionTimeout == Long.MAX_VALUE) {
                System.currentTimeMillis()
            } else {
                context.sessionTimeout
            }
        }

        Logger.dev("__ changeLogs default timestamp=" + ts)
        return ts
    }

    /**
     * Get change logs token by order
     *
     * @return Token
     */
    private fun getChangeLogsToken(order: ChannelListOrder): String? {
        return PreferenceCache.getString(ChannelSyncKeys.changeLogsTokenKey(order))
    }

    private val lastToken: String?
        get() {
            return PreferenceCache.getString(KEY_LAST_CHANNEL_CHANGELOGS_SYNC_TOKEN)
        }

    private fun getSyncedToken(order: ChannelListOrder): String? {
        return PreferenceCache.getString(ChannelSyncKeys.syncedTokenKey(order))
    }

    private val lastSyncTimestamp: Long?
        get() {
            return PreferenceCache.getLong(KEY_LAST_CHANNEL_CHANGELOGS_SYNC_TS)
        }

    private val fastestOrder: ChannelListOrder?
        get() {
            // The value is null when setSyncCompleted has never stored a number; otherwise it is
            // turned back into an order.
            val num = PreferenceCache.getInt(KEY_FASTEST_COMPLETED_ORDER)
            return if (num == null) {
                null
            } else
                ChannelListOrder.fromNumValue(num)
        }

    /**
     * Restores previously synced URLs from storage.
     */
    private fun restoreSyncedUrls() {
        // The stored string is split on commas. An empty or missing string leaves the order
        // without an entry, and prepareQuery adds an empty set for it later.
        PreferenceCache.getString(KEY_SYNCED_CHANNEL_URLS_BY_LASTMESSAGE)?.takeIf { it.isNotEmpty() }?.let {
            val orderUrls = it.split(",")
            Logger.dev("last message : " + orderUrls.joinToString(prefix = "[", postfix = "]"))
            syncedUrlsMap[ChannelListOrder.LATEST_LAST_MESSAGE] = orderUrls.toMutableSet()
        }

        PreferenceCache.getString(KEY_SYNCED_CHANNEL_URLS_BY_CHRONOLOGICAL)?.takeIf { it.isNotEmpty() }?.let {
            val orderUrls = it.split(",")
            Logger.dev("chronological : " + orderUrls.joinToString(prefix = "[", postfix = "]"))
            syncedUrlsMap[ChannelListOrder.CHRONOLOGICAL] = orderUrls.toMutableSet()
        }

        PreferenceCache.getString(KEY_SYNCED_CHANNEL_URLS_BY_ALPHABETICAL)?.takeIf { it.isNotEmpty() }?.let {
            val orderUrls = it.split(",")
            Logger.dev("alpha: " + orderUrls.joinToString(prefix = "[", postfix = "]"))
            syncedUrlsMap[ChannelListOrder.CHANNEL_NAME_ALPHABETICAL] = orderUrls.toMutableSet()
        }
    }

    private fun requestChangeLogs(order: ChannelListOrder) {
        Logger.dev(">> ChannelSyncManager::requestChangeLogs()")
        val params = GroupChannelChangeLogsParams(includeEmpty = true)
        // Tells the syncer where to resume: name gives the token, expiryMillis the fallback
        // timestamp, and purge clears the token. Each member re-reads isSyncCompleted, so they
        // switch to the shared key once any order finishes paging.
        val cacheSource = object : StorageSettings {
            override val name: String? get() {
                return if (this@ChannelSyncManager.isSyncCompleted) {
                    Logger.dev("syncCompleted. lastToken: " + lastToken)
                    lastToken
                } else {
                    Logger.dev("lastToken order: " + order + ", " + getChangeLogsToken(order))
                    getChangeLogsToken(order)
                }
            }

            override val expiryMillis: Long get() {
                return if (this@ChannelSyncManager.isSyncCompleted)
                    // After completion, the stored completion timestamp is preferred, and the
                    // per-order timestamp is used only when it is absent.
                    lastSyncTimestamp ?: getChangeLogsTimestamp(order)
                else
                    getChangeLogsTimestamp(order)
            }

            override fun purge() {
                Logger.dev("isChannelSyncCompleted: " + this@ChannelSyncManager.isSyncCompleted)
                if (this@ChannelSyncManager.isSyncCompleted) {
                    // Writes an empty string instead of removing the key, so later reads get an
                    // empty token rather than null.
                    saveLastToken("")
                } else {
                    saveChangeLogsToken(order, "")
                }
            }
        }

        val logsSyncer = ChangeLogSyncer(params)
        logsSyncer.fetchChangeLogs(cacheSource, object : GroupChannelListener {
            override fun onChannelsChanged(
                updatedChannels: List<GroupChannel>,
                deletedChannelUrls: List<String>,
                token: String?,
                hasMore: Boolean
            ) {
                Logger.dev("++ updatedChannels size=" + updatedChannels.size + ", deletedChannelUrls size=" + deletedChannelUrls.size + ", token=" + token)

                // The listener gets every batch, including empty ones, before any URLs are stored.
                listener?.onChannelsUpdated(updatedChannels, deletedChannelUrls, hasMore)

                // The persisted URL set is skipped when a batch changes nothing.
                if (!updatedChannels.isEmpty() || !deletedChannelUrls.isEmpty()) {
                    storeSyncedUrls(order, updatedChannels, deletedChannelUrls)
                }

                // With a null token the stored token stays as it was, so the next request starts
                // from the same position.
                if (token == null) {
                    return
                }

                // The completion flag is read when the callback runs, so the token goes to
                // whichever key is in use at that moment.
                if (this@ChannelSyncManager.isSyncCompleted) {
                    saveLastToken(token)
                } else {
                    saveChangeLogsToken(order, token)
                }
            }

            override fun onError(e: ChatException) {
                listener?.onError(e)
            }
        })
    }

    /**
     * Requests my group channels of query until nothing remains of the channel data
     */
    private fun requestMyGroupChannels(query: ChannelListQuery): ExecutorService? {
        Logger.dev(">> ChannelSyncManager::requestMyGroupChannels()")

        // Avoids starting a second paging run for a query already loading; a null return means
        // nothing is added to executors.
        if (query.isLoading) {
            Logger.dev("-- return (channel sync already running)")
            return null
        }

        // Each call creates a new executor, which only stop shuts down.
        val excutor = Executors.newSingleThreadExecutor()
        excutor.submit {
            // Checked once when the task starts, so a completion reached later by another order
            // does not stop a loop that is already running.
            if (this.isSyncCompleted) {
                Logger.dev("-- return (channel sync already done)")
                return@submit
            }

            // Executes sync queries
            try {
                while (query.hasNext) {
                    // Kept so that a failed repository write can rewind the query to this page.
                    val prevToken = query.token

                    var channels: List<GroupChannel>
                    try {
                        channels = query.fetchPage(true)
                    } catch (e: ChatException) {
                        // For error code 400111, the saved and in-memory tokens are cleared and
                        // paging restarts from the first page. Any other ChatException leaves the
                        // loop and reaches onError.
                        if (e.errorCode == 400111) {
                            // Reset token if invalid token value
                            saveSyncedToken(query.metadataFilter, "")
                            query.token = ""
                            query.hasNext = true
                            continue
                        } else {
                            throw e
                        }
                    }
                    // The callback receives each page before it is written or counted as stored.
                    syncCallback?.onResult(channels)

                    Logger.dev("__ [" + query.metadataFilter + "] sync result size=" + channels.size)

                    if (channels.isEmpty()) {
                        continue
                    }

                    // When this check fails, the token and hasNext are rewound so the next
                    // clearCache refetches the same page. The task then ends without calling
                    // onComplete or onError.
                    if (!channelDataSource.hasChannelData(channels)) {
                        Logger.warn("-- return (upsertAll failed)")
                        query.token = prevToken
                        query.hasNext = true
                        return@submit
                    }

                    storeSyncedUrls(query.metadataFilter, channels, null)
                    // The token is saved after the URLs, so a restart resumes after the last page
                    // whose URLs were stored.
                    saveSyncedToken(query.metadataFilter, query.token)
                }
                // Reached only when hasNext turns false; the first order to get here marks the
                // sync complete for all orders.
                setSyncCompleted(query.metadataFilter)
                syncCallback?.onComplete()
            } catch (e: Exception) {
                syncCallback?.onError(e)
                Logger.warn(e)
            }
        }

        return excutor
    }

    /**
     * Saves change-logs token to local storage
     *
     * @param order: channel Order
     * @param token: ChangeLogs Token
     */
    private fun saveChangeLogsToken(order: ChannelListOrder, token: String) {
        PreferenceCache.putString(ChannelSyncKeys.changeLogsTokenKey(order), token)
    }

    private fun saveLastToken(token: String) {
        PreferenceCache.putString(KEY_LAST_CHANNEL_CHANGELOGS_SYNC_TOKEN, token)
    }

    private fun saveSyncedToken(order: ChannelListOrder, token: String) {
        PreferenceCache.putString(ChannelSyncKeys.syncedTokenKey(order), token)
    }

    /**
     * A missing flag reads as false.
     */
    override val isSyncCompleted: Boolean
        get() = PreferenceCache.getBoolean(KEY_CHANNEL_SYNC_COMPLETE) ?: false

    override fun getSyncedChannelUrls(order: ChannelListOrder): Set<String> {
        // Returns the live set rather than a copy, so later syncs change what callers see.
        return syncedUrls[order] ?: emptySet()
    }

    @Synchronized
    override fun prepareQuery(query: ChannelListQuery) {
        Logger.dev(">> ChannelSyncManager::startSync() order=" + query.metadataFilter)

        // An existing query is kept, so a later call with a different limit does not replace it.
        if (!queries.containsKey(query.metadataFilter)) {
            queries[query.metadataFilter] = createQuery(query)
        }

        if (!syncedUrls.containsKey(query.metadataFilter)) {
            syncedUrls[query.metadataFilter] = HashSet()
        }

        // Starts syncing right away with the queries prepared so far.
        clearCache()
    }

    private fun createQuery(query: ChannelListQuery): ChannelListQuery {
        // Resumes from the saved page token, or from an empty token when none is stored.
        val token = getSyncedToken(query.metadataFilter) ?: ""
        val limit = max(query.limit, defaultLimit)

        val query1 = ChannelListQueryParams(query.metadataFilter, true, limit = limit)

        // The metadata order key is copied only for METADATA_VALUE_ALPHABETICAL.
        if (query.metadataFilter == ChannelListOrder.METADATA_VALUE_ALPHABETICAL) {
            query1.metaDataOrderKey = query.metaDataOrderKey
        }

        val list = ChannelListQuery(context, query1)
        list.token = token
        return list
    }

    @Synchronized
    override fun clearCache() {
        Logger.dev(">> ChannelSyncManager::syncChannels()")
        // stopped lives in the companion object, so its value is shared by all instances.
        if (!context.enabled || stopped) {
            return
        }

        if (context.hasNoSubscription()) {
            Logger.dev("-- return (A user is not exists. Connection must be made first.)")
            return
        }

        val fastest = fastestOrder
        // After completion only the fastest order polls change logs. Otherwise every prepared
        // query starts paging and requests change logs at the same time.
        if (this.isSyncCompleted && fastest != null) {
            requestChangeLogs(fastest)
        } else {
            for (query in queries.values) {
                requestMyGroupChannels(query)?.let {
                    executors.add(it)
                }
                requestChangeLogs(query.metadataFilter)
            }
        }
    }

    /**
     * Stops all running syncs and clears the queries and synced urls.
     */
    override fun stop() {
        Logger.dev(">> ChannelSyncManager::disposeChannelSyncManager()")
        // After this, prepareQuery must run again before clearCache does anything, and running
        // tasks that call storeSyncedUrls return early.
        queries.clear()
        syncedUrls.clear()
        // shutdownNow interrupts tasks that are running; executors whose task has already finished
        // are simply discarded.
        for (executor in executors) {
            executor.shutdownNow()
        }
        executors.clear()
    }

    companion object {
        /**
         * This flag, the fastest order, the shared token and the timestamp are kept once for the
         * whole sync, not per order.
         */
        private const val KEY_CHANNEL_SYNC_COMPLETE = "KEY_CHANNEL_SYNC_COMPLETE"
        private const val KEY_FASTEST_COMPLETED_ORDER = "KEY_FASTEST_COMPLETED_ORDER"
        private const val KEY_LAST_CHANNEL_CHANGELOGS_SYNC_TOKEN = "KEY_LAST_CHANNEL_CHANGELOGS_SYNC_TOKEN"

        // Token for tracking the state of the change-logs
        internal const val KEY_LAST_CHANNEL_CHANGELOGS_SYNC_TOKEN_BY_LASTMESSAGE = "KEY_LAST_CHANNEL_CHANGELOGS_SYNC_TOKEN_BY_LASTMESSAGE"
        internal const val KEY_LAST_CHANNEL_CHANGELOGS_SYNC_TOKEN_BY_CHRONOLOGICAL = "KEY_LAST_CHANNEL_CHANGELOGS_SYNC_TOKEN_BY_CHRONOLOGICAL"
        internal const val KEY_LAST_CHANNEL_CHANGELOGS_SYNC_TOKEN_BY_ALPHABETICAL = "KEY_LAST_CHANNEL_CHANGELOGS_SYNC_TOKEN_BY_ALPHABETICAL"

        internal const val KEY_LAST_CHANNEL_SYNCED_TOKEN_FROM_LASTMESSAGE = "KEY_LAST_CHANNEL_SYNCED_TOKEN_FROM_LASTMESSAGE"
        internal const val KEY_LAST_CHANNEL_SYNCED_TOKEN_FROM_CHRONOLOGICAL = "KEY_LAST_CHANNEL_SYNCED_TOKEN_FROM_CHRONOLOGICAL"
        internal const val KEY_LAST_CHANNEL_SYNCED_TOKEN_FROM_ALPHABETICAL = "KEY_LAST_CHANNEL_SYNCED_TOKEN_FROM_ALPHABETICAL"

        internal const val KEY_SYNCED_CHANNEL_URLS_BY_LASTMESSAGE = "KEY_SYNCED_CHANNEL_URLS_BY_LASTMESSAGE"
        internal const val KEY_SYNCED_CHANNEL_URLS_BY_CHRONOLOGICAL = "KEY_SYNCED_CHANNEL_URLS_BY_CHRONOLOGICAL"
        internal const val KEY_SYNCED_CHANNEL_URLS_BY_ALPHABETICAL = "KEY_SYNCED_CHANNEL_URLS_BY_ALPHABETICAL"

        private const val KEY_LAST_CHANNEL_CHANGELOGS_SYNC_TS = "KEY_LAST_CHANNEL_CHANGELOGS_SYNC_TS"
        /**
         * Read by clearCache and shared across every ChannelSyncManager instance.
         */
        private var stopped: Boolean = false
    }
}
