package app.listener

import app.channel.GroupChannel
import app.collection.CollectionChangeEvent
import app.collection.GroupChannelContext
import app.emoji.BaseMessage

/**
 * This receiver can be used to manage callbacks for the GroupChannelContext.
 *
 */
interface ChannelMemberHandler {
    /**
     * Occurs when a member is added.
     *
     * @param event
     */
    fun onMemberAdded(event: CollectionChangeEvent, channel: GroupChannel, messages: List<BaseMessage> )

    /**
     * Occurs when a member is removed.
     *
     * @param userId an user ID who is removed.
     */
    fun onMemberRemoved(context: GroupChannelContext, userId : String)

    /**
     * Occurs when a member is muted.
     *
     * @param event
     */
    fun onMemberMuted(event: CollectionChangeEvent, channel: GroupChannel, messages: List<BaseMessage>)

    /**
     * Occurs when a member is banned.
     *
     * @param event
     */
    fun onMemberBanned(event: CollectionChangeEvent, channel: GroupChannel, messages: List<BaseMessage>);

    /**
     * Occurs when a member is unbanned in `GroupChannel`.
     */
    fun onMemberUnbanned(context: GroupChannelContext, channel: GroupChannel)

    /**
     * Occurs when the cached data is flushed.
     */
    fun onFlushed()
}
