package app.params

import app.channel.GroupChannel
import app.channel.filter.ChannelListQuery
import app.listener.ChannelMemberListener

/**
 * A class that contains parameters for creating a `GroupChannelCollection` instance.
 */
data class GroupChannelCollectionCreateParams @JvmOverloads constructor(
    /**
     * The query to handle group channels from the `GroupChannelCollection`.
     */
    val query: ChannelListQuery = GroupChannel.GroupChannelComparator.createChannelListQuery(ChannelListQueryParams()),

    /**
     * A `GroupChannelCollectionHandler` that handles events from the `GroupChannelCollection`.
     *
     * @see [ChannelMemberListener]
     */
    val groupChannelCollectionHandler: ChannelMemberListener? = null
)
