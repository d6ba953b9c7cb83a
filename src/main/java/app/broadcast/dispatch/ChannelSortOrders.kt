/*
 * Turns a channel list order into an SQL ORDER BY fragment: a column followed by the name of the
 * order's sort direction, with last_message_ts used for any order not listed.
 */
package app.broadcast.dispatch

import app.channel.filter.ChannelListOrder

internal object ChannelSortOrders {
    // Return ORDER BY clause for the given channel list order
    fun orderClause(order: ChannelListOrder): String {
        return buildOrderClause(order)
    }

    private fun buildOrderClause(order: ChannelListOrder): String =
        when (order) {
            // The direction is the enum constant's name pasted into SQL, so it must spell a
            // keyword the database accepts after a column.
            ChannelListOrder.LATEST_LAST_MESSAGE -> "last_message_ts ${order.channelSortOrder.name}"
            ChannelListOrder.CHRONOLOGICAL -> "created_at ${order.channelSortOrder.name}"
            ChannelListOrder.CHANNEL_NAME_ALPHABETICAL -> "channel_name ${order.channelSortOrder.name}"
            else -> "last_message_ts ${order.channelSortOrder.name}"
        }
}
