/*
 * Bundles what a message collection needs: channel, list params, an optional handler and a
 * starting point that defaults to `Long.MAX_VALUE`.
 */
package app.params

import app.channel.GroupChannel
import app.listener.ChannelMemberHandler

data class MessageCollectionCreateParams @JvmOverloads constructor(
    val channel: GroupChannel,
    val messageListParams: MessageListParams2,
    val startingPoint: Long = Long.MAX_VALUE,
    val messageCollectionHandler: ChannelMemberHandler? = null
)
