/*
 * Declares sync status, synced channel URLs per order, query preparation, cache clearing and
 * stopping for a channel source.
 */
package app.broadcast.dispatch

import app.channel.filter.ChannelListOrder
import app.channel.filter.ChannelListQuery

internal interface ChannelDataSource {
    val isSyncCompleted: Boolean

    fun getSyncedChannelUrls(order: ChannelListOrder): Set<String>

    fun prepareQuery(query: ChannelListQuery)

    fun clearCache()

    fun stop()
}
