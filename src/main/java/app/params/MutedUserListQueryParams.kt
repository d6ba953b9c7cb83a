/*
 * Carries a channel type, a channel URL and a page limit of twenty by default.
 */
package app.params

import app.channel.ChannelType

data class MutedUserListQueryParams @JvmOverloads constructor(
    val channelType: ChannelType,
    val channelUrl: String,
    var limit: Int = 20
)
