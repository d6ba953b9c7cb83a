/*
 * Declares the channel cache contract, adding lookup, upsert, delete and clear operations to a
 * ChannelSource keyed by ChannelListener.
 */
package app.channel.datasource

import app.channel.BaseChannel
import app.channel.GroupChannel
import app.channel.filter.ChannelListOrder
import app.events.ChannelSource

internal interface ChannelRepository : ChannelSource<ChannelListener> {
    public fun hasChannelData(channels: List<GroupChannel>): Boolean

    /**
     * requiresReload defaults to true, and overriding implementations inherit that default.
     */
    public fun upsertChannel(channel: BaseChannel, requiresReload: Boolean = true): BaseChannel?

    public fun getChannelByUrl(channelUrl: String): BaseChannel?

    public fun deleteChannels(channelUrls: List<String>, isDeleteCascade: Boolean = false): Int

    /**
     * Returns nothing, unlike deleteChannels, which reports a count and takes a cascade option
     * defaulting to false.
     */
    public fun removeGroupChannels(groupChannelUrls: List<String>)

    public fun isChannelCached(channelUrl: String): Boolean

    public fun getChannelsByUrls(channelUrls: List<String>): List<GroupChannel>

    public fun clearAll()

    public fun clearDatabase(): Boolean

    public fun getChannelByOrder(order: ChannelListOrder): GroupChannel?

    public fun getChannel(channel: BaseChannel): BaseChannel?

    public fun clearCache2()

    public fun filterChannels(channels: List<BaseChannel>, shouldKeep: Boolean): List<BaseChannel>

    public fun getAllChannels(): List<GroupChannel>
}
