/*
 * Defines the set of channel event callbacks that a handler can receive, such as messages, channel
 * state, metadata, counters, reactions and user restrictions. Because the class is sealed, only
 * subclasses declared in this package and module can extend it, such as GroupChannelHandler and
 * OpenChannelHandler. Every callback except message receipt has a no-op default that returns Unit,
 * so a subclass overrides only the events it cares about.
 */
package app.listener

import app.channel.BaseChannel
import app.channel.ChannelType
import app.chat.sender.RestrictedUser
import app.chat.sender.User
import app.emoji.BaseMessage
import app.emoji.MessageEvent
import app.emoji.MessageRequest
import app.poll.PollUpdateEvent
import app.poll.PollVoteEvent

/**
 * The handler designed to let the current user know their channel-related events, such as receiving `Message` or channel update.
 */
sealed class ChannelHandler {
    /**
     * This is the only abstract callback, so every concrete handler must implement it, even if it
     * only uses the other events.
     */
    abstract fun onMessageReceived(channel: BaseChannel, message: BaseMessage)
    open fun onChannelChanged(channel: BaseChannel) = Unit
    /**
     * A deleted channel is identified by its URL and ChannelType rather than by a BaseChannel
     * object.
     */
    open fun onChannelDeleted(channelUrl: String, channelType: ChannelType) = Unit
    open fun onChannelFrozen(channel: BaseChannel) = Unit
    open fun onChannelUnfrozen(channel: BaseChannel) = Unit
    open fun onMessageUpdated(channel: BaseChannel, message: BaseMessage) = Unit
    /**
     * A deleted message is identified only by its id, not by a BaseMessage.
     */
    open fun onMessageDeleted(channel: BaseChannel, messageId: Long) = Unit
    open fun onMessageRead(channel: BaseChannel, message: BaseMessage) = Unit
    /**
     * Meta counter values are Int, while the metadata callbacks below carry String values.
     */
    open fun onMetaCountersCreated(
      channel: BaseChannel,
      metaCounterMap: Map<String, Int>
    ) = Unit

    /**
     * A deletion passes only the removed keys, with no values.
     */
    open fun onMetaCountersDeleted(
      channel: BaseChannel,
      keys: List<String>
    ) = Unit

    open fun onMetaCountersUpdated(
      channel: BaseChannel,
      metaCounterMap: Map<String, Int>
    ) = Unit

    open fun onMetaDataUpdated(
      channel: BaseChannel,
      metaDataMap: Map<String, String>
    ) = Unit

    open fun onMetaDataDeleted(
      channel: BaseChannel,
      keys: List<String>
    ) = Unit

    open fun onMetaDataCreated(
      channel: BaseChannel,
      metaDataMap: Map<String, String>
    ) = Unit

    open fun onChannelHidden(channel: BaseChannel) = Unit
    open fun onEventReceived(event: PollUpdateEvent) = Unit
    open fun onTypingStatusUpdated(event: PollVoteEvent) = Unit
    open fun onReactionUpdated(channel: BaseChannel, reactionEvent: MessageEvent) = Unit
    open fun onThreadInfoUpdated(
      channel: BaseChannel,
      threadInfoUpdateEvent: MessageRequest
    ) = Unit

    /**
     * A ban carries a RestrictedUser; an unban, like the mute callbacks below, a plain User.
     */
    open fun onUserBanned(channel: BaseChannel, restrictedUser: RestrictedUser) = Unit
    open fun onUserUnbanned(channel: BaseChannel, user: User) = Unit
    open fun onUserMuted(channel: BaseChannel, user: User) = Unit
    open fun onUserUnmuted(channel: BaseChannel, user: User) = Unit
}
