/*
 * Keeps every known channel in an in-memory map keyed by URL and mirrors group channels into a
 * database through jobs queued with the inherited addDbJob and addDbJobForced helpers. Writes
 * update the map first and then, usually only for non-ephemeral group channels, queue a DAO write.
 * Reads come from the map, except getChannelByOrder, which asks the DAO. Resetting message chunks
 * notifies every ChannelListener through the broadcaster and then re-caches and persists the reset
 * channels via hasChannelData.
 */
package app.channel.datasource

import app.events.Broadcaster
import app.events.ChannelSource
import app.channel.BaseChannel
import app.channel.GroupChannel
import app.channel.filter.ChannelListOrder
import app.chat.core.AppSession
import app.log.Logger
import app.poll.source.dao.RecordDao
import java.util.concurrent.ConcurrentHashMap

internal class ChannelDataSource2 (
    private val context: AppSession,
    private val db: DatabaseManager,
    private val broadcaster: Broadcaster<ChannelListener> = Broadcaster(false)
): BaseDataSource<RecordDao>(context,db), ChannelRepository,
    ChannelSource<ChannelListener> by broadcaster {

    override val cacheContext: AppSession
        get() = context
    override val database: DatabaseManager
        get() = db
    override val dao: RecordDao?
        get() = db.channelDao

    /**
     * Keyed by channel URL; channelMap exposes this same map as a read-only Map type.
     */
    private val channelCache = ConcurrentHashMap<String, BaseChannel>()

    override fun clearDatabase(): Boolean {
        Logger.dev(">> ChannelDataSource::clearDb()")
        // Every cached group channel has its chunk reset, is announced to listeners and goes
        // through hasChannelData before the table-clearing job is queued.
        resetAllMessageChunk()
        return addDbJobForced(true, true) { dao ->
            dao.clear()
            true
        }
    }

    override fun getChannelByUrl(channelUrl: String): BaseChannel? {
        // Looks only in memory, so a channel stored in the database returns null until clearCache2
        // has loaded it.
        return channelCache[channelUrl]
    }

    override fun upsertChannel(channel: BaseChannel, save: Boolean): BaseChannel {
        Logger.dev(">> ChannelDataSource::upsertChannel() [${channel.url}]")
        putChannelInCache(channel)
        // Channels that are non-group, ephemeral, or passed with save false are cached and
        // returned unchanged; the cast relies on isNonEphemeralGroup implying a GroupChannel.
        return if (channel.isNonEphemeralGroup && save) {
            addDbJob(channel) { dao ->
                (channel as GroupChannel).also {
                    dao.update(channel)
                }
            }
        } else {
            channel
        }
    }

    override fun clearCache2() {
        Logger.dev(">> ChannelDataSource::loadAll()")
        // Loads every DAO row into the cache without clearing it first, so same-URL entries are
        // overwritten and others are kept.
        addDbJob(null) { dao ->
            val allChannels = dao.getAll()
            allChannels.forEach {
                putChannelInCache(it)
            }
            Logger.dev("load all channel finished()")
            null
        }
    }

    override fun deleteChannels(
        channelUrls: List<String>,
        keepMemCache: Boolean
    ): Int {
        Logger.dev(">> ChannelDataSource::deleteAll() channel urls=$channelUrls, keepMemCache=$keepMemCache")
        var ret = 0
        channelUrls.forEach {
            // With keepMemCache the lookup result is discarded and the cache is untouched;
            // otherwise the removal also resets a removed group channel's message chunk.
            if (keepMemCache) getChannelByUrl(it)
            else removeFromCache(it)
        }
        // An empty list skips the database job and returns 0.
        if (channelUrls.isNotEmpty()) {
            ret = addDbJobForced(0, false) { dao ->
                dao.deleteByIds(channelUrls)
            }
        }

        return ret
    }

    override fun removeGroupChannels(groupChannelUrls: List<String>) {
        Logger.dev(">> ChannelDataSource::resetMessageChunk(). channels size: ${groupChannelUrls.size}")
        groupChannelUrls
            .mapNotNull { channelMap[it] }
            .filterIsInstance<GroupChannel>()
            .onEach { it.resetMessageChunk() }
            .let { channels ->
                channels.forEach {
                    broadcaster.forEachListener { listener ->
                        listener.onChannel(it)
                    }
                }
                // Re-caches the reset channels and queues their upsert.
                this@ChannelDataSource2.hasChannelData(channels)
            }
    }

    override fun getChannelByOrder(order: ChannelListOrder): GroupChannel? {
        // Returns null when the DAO is null.
        return dao?.findByKey(order)
    }

    override fun hasChannelData(channels: List<GroupChannel>): Boolean {
        Logger.dev(">> ChannelDataSource::updateChannels(). size: " + channels.size)
        channels.forEach {
            putChannelInCache(it)
        }
        // When the session is not enabled, channels stay cache-only and true is reported without a
        // database write.
        return if (!cacheContext.enabled) true
        else addDbJob(false) { dao ->
            dao.upsertAll2(channels)
        }
    }

    override fun getChannelsByUrls(channelUrls: List<String>): List<GroupChannel> {
        return channelUrls.map {
            // Missing URLs yield nulls, which filterIsInstance removes along with non-group
            // channels.
            channelMap[it]
        }.filterIsInstance<GroupChannel>()
    }

    override fun clearAll() {
        Logger.dev(">> ChannelDataSource::clearCache()")
        channelCache.clear()
    }

    override fun getChannel(channel: BaseChannel): BaseChannel {
        Logger.dev(">> ChannelDataSource::updateChannel() [${channel.url}]")
        putChannelInCache(channel)
        // Group channels are inserted here regardless of the ephemeral flag, unlike upsertChannel
        // and filterChannels.
        return if (channel is GroupChannel) {
            addDbJob(channel) { dao ->
                channel.also { dao.insert(channel) }
            }
        } else channel
    }

    override fun filterChannels(
        channels: List<BaseChannel>,
        updateDb: Boolean
    ): List<BaseChannel> {
        Logger.dev("channels size: ${channels.size}")
        channels.forEach { putChannelInCache(it) }

        // With an ephemeral group, a non-group and a regular group channel, all three are cached
        // and returned but only the regular group is upserted.
        val groupChannels = channels.filter { it.isNonEphemeralGroup }
            .filterIsInstance<GroupChannel>()
        if (groupChannels.isNotEmpty() && updateDb) {
            addDbJob(true) { dao ->
                dao.upsertAll2(groupChannels)
            }
        }

        return channels
    }

    fun putChannelInCache(channel: BaseChannel) {
        Logger.dev("channel: ${channel.url}")
        channelCache[channel.url] = channel
    }

    fun resetAllMessageChunk() {
        Logger.dev(">> ChannelDataSource::resetAllMessageChunk()")
        channelCache.values
            .filterIsInstance<GroupChannel>()
            .onEach { it.resetMessageChunk() }
            .let { channels ->
                channels.forEach {
                    broadcaster.forEachListener { listener ->
                        listener.onChannel(it)
                    }
                }
                this@ChannelDataSource2.hasChannelData(channels)
            }
    }

    override fun getAllChannels(): List<GroupChannel> {
        return channelMap.values
            .filterIsInstance<GroupChannel>()
    }

    override fun isChannelCached(channelUrl: String): Boolean {
        // An empty URL always reports false.
        return if (channelUrl.isNotEmpty()) channelCache.containsKey(channelUrl)
        else false
    }

    val channelMap: Map<String, BaseChannel>
        get() = channelCache

    private fun removeFromCache(channelUrl: String): BaseChannel? {
        val result = channelCache.remove(channelUrl)
        if (result is GroupChannel) result.resetMessageChunk()
        return result
    }
}
