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
     * Occurs when messages are added to the collection.
     *
     * @param event
     */
    fun onMessagesCreated(event: CollectionChangeEvent, channel: GroupChannel, messages: List<BaseMessage> )

    /**
     * Occurs when the collection's channel is deleted.
     *
     * @param channelUrl the URL of the channel that is gone.
     */
    fun onChannelDeleted(context: GroupChannelContext, channelUrl: String)

    /**
     * Occurs when messages of the collection are updated.
     *
     * @param event
     */
    fun onMessagesUpdated(event: CollectionChangeEvent, channel: GroupChannel, messages: List<BaseMessage>)

    /**
     * Occurs when messages are deleted from the collection.
     *
     * @param event
     */
    fun onMessagesDeleted(event: CollectionChangeEvent, channel: GroupChannel, messages: List<BaseMessage>);

    /**
     * Occurs when the collection's `GroupChannel` is updated.
     */
    fun onChannelUpdated(context: GroupChannelContext, channel: GroupChannel)

    /**
     * Occurs when the cached data is flushed.
     */
    fun onHistoryFlushed()
}
