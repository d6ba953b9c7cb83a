/*
 * Holds the channel and page size for a banned user query.
 */
package app.params

import app.channel.ChannelType

data class BannedUserListQueryParams @JvmOverloads constructor(
    val channelType: ChannelType,
    val channelUrl: String,
    var limit: Int = 20
)
