/*
 * Loads pages of group channels for one query. When the session is not enabled, pages come from
 * the API; otherwise they come from the local channel cache. Cache pages are filtered, sorted and
 * walked from an offset up to the query limit. While sync is unfinished and the network is up,
 * load rereads the cache every 500 ms. A change-log syncer built from the same query serves
 * change-log requests until dispose.
 */
package app.broadcast.dispatch

import app.channel.GroupChannel
import app.channel.filter.ChannelListQuery
import app.chat.core.AppSession
import app.listener.GroupChannelListener
import app.log.Logger
import app.params.GroupChannelChangeLogsParams
import app.storage.StorageSettings

internal class ChannelRepository(
    private val context: AppSession,
    private val query: ChannelListQuery
) {
    /**
     * Built from params derived from this query; requestChangeLogs and dispose both delegate to
     * it.
     */
    private val channelSource: ChangeLogSyncer =
        ChangeLogSyncer(GroupChannelChangeLogsParams.fromQuery(query))

    init {
        // Runs once at construction so the cache manager has this query prepared before any load
        // reads the cache.
        context.channelCacheManager.prepareQuery(query)
    }

    private fun loadFromCache(
        initialOffset: Int,
        syncCompleted: Boolean
    ): Pair<Boolean, List<GroupChannel>> =
        run {
            Logger.dev(">> ChannelRepository::loadFromCache() initialOffset: $initialOffset, syncCompleted: $syncCompleted")
            // After sync, every cached channel is a candidate; before it, only channels whose URLs
            // are reported synced for the filter.
            val syncedChannels =
                if (syncCompleted) {
                    context.channelCacheManager.getAllChannels().filter { channel ->
                        query.matches(
                            channel
                        )
                    }
                } else {
                    val urls =
                        context.channelCacheManager.getSyncedChannelUrls(query.metadataFilter)
                    Logger.dev(">> syncedChannels : $urls")
                    context.channelCacheManager.getChannelsByUrls(urls.toList())
                        .filter { channel -> query.matches(channel) }
                }.sortedWith { a, b -> GroupChannel.compare(a, b, query.metadataFilter, query.metadataFilter.channelSortOrder) }

            Logger.dev("++ syncedChannels size: ${syncedChannels.size}")
            when {
                // An offset past the end yields an empty page marked as having more. An offset
                // equal to the size falls through to an empty page whose hasMore depends on sync
                // state.
                initialOffset > syncedChannels.size -> true to emptyList()
                else ->
                    run {
                        val requestedCount = query.limit
                        val results = mutableListOf<GroupChannel>()
                        var offset = initialOffset
                        var filteredCount = 0

                        Logger.dev("++ current offset=$offset, limit=$requestedCount")
                        // Example: limit 20, 45 sorted channels and offset 40 examines channels 40
                        // to 44 and returns 5 of them.
                        while (offset < syncedChannels.size) {
                            val channel = syncedChannels[offset]
                            if (query.matches(channel)) {
                                results.add(channel)
                                filteredCount += 1
                            } else {
                                Logger.dev("__ skip lastMessage=${channel.lastMessage?.message ?: "last message is null"}")
                            }
                            offset += 1
                            // The limit is checked only after a channel has been examined.
                            if (filteredCount >= requestedCount) {
                                break
                            }
                        }
                        // A short page still reports more while sync is unfinished; in the example
                        // above, 5 < 20 gives false only once sync is complete.
                        val hasMore = results.size >= requestedCount || !syncCompleted
                        Logger.dev("++ offset=$offset, results.size=${results.size}, isSyncCompleted=$syncCompleted, hasMore=$hasMore")
                        hasMore to results
                    }
            }
        }

    fun dispose() {
        Logger.dev(">> ChannelRepository::dispose()")
        channelSource.dispose()
    }

    @Throws(Exception::class)
    fun load(offset: Int): Pair<Boolean, List<GroupChannel>> =
        if (!context.enabled) {
            Logger.dev(">> ChannelRepository::load() from API")
            // Without an enabled session, one API page is fetched, handed to the cache manager,
            // and the query's hasNext is returned.
            val channels = query.fetchPage()
            context.channelCacheManager.hasChannelData(channels)
            query.hasNext to channels
        } else {
            Logger.dev(">> ChannelRepository::load() from cache")
            var currentIteration = 1
            var hasMore = true
            var channels = emptyList<GroupChannel>()

            var shouldLoadNext = false
            var networkConnected = false

            // Poll the cache while sync is still running and too few channels are available.
            do {
                val isSyncCompleted = context.channelCacheManager.isSyncCompleted
                // Each pass rereads the cache from the same offset, so a later pass replaces the
                // earlier page rather than adding to it.
                val result = loadFromCache(offset, isSyncCompleted)
                hasMore = result.first
                channels = result.second
                networkConnected = context.isNetworkConnected
                // Polling continues only while sync runs, the page is short of the limit and the
                // network is up; losing the network ends the loop.
                shouldLoadNext = !isSyncCompleted && channels.size < query.limit && networkConnected

                currentIteration++
                Logger.dev("++ loop count=$currentIteration, hasMore=$hasMore, channelsSize=${channels.size}, isSyncCompleted=$isSyncCompleted, networkConnected=${context.isNetworkConnected}, shouldLoadNext=$shouldLoadNext")

                when {
                    shouldLoadNext -> {
                        // Blocks the calling thread for 500 ms between cache reads.
                        Thread.sleep(500L)
                    }
                }
            } while (shouldLoadNext)

            // When the last check found no network, hasMore is reported true whatever the cache
            // returned.
            when {
                networkConnected -> hasMore
                else -> true
            } to channels
        }

    fun requestChangeLogs(dataSource: StorageSettings, handler: GroupChannelListener) =
        run {
            Logger.dev(">> ChannelRepository::requestChangeLogs()")
            channelSource.fetchChangeLogs(dataSource, handler)
        }

    companion object {
        /**
         * Orders two channels by the given repository's query filter and that filter's sort order.
         */
        fun compareChannels(
            repo: ChannelRepository,
            first: GroupChannel,
            second: GroupChannel
        ): Int = sortChannels(repo, first, second)

        private fun sortChannels(
            repo: ChannelRepository,
            first: GroupChannel,
            second: GroupChannel
        ): Int =
            GroupChannel.GroupChannelComparator.compare(
                first,
                second,
                repo.query.metadataFilter,
                repo.query.metadataFilter.channelSortOrder,
            )
    }
}
