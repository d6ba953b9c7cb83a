package app.chat.command

import app.broadcast.dispatch.ChannelEvent
import app.broadcast.dispatch.ChannelEventType
import app.chat.core.AppSession
import d.m.a.v.w.inbound.CommandType

/**
 * This command represents a system event with channel information.
 */
class SystemEvent(context: AppSession, payload: String) :
    BaseCommand(CommandType.SYSTEM_EVENT, payload) {
    /**
     * Built from the parsed payload when the command is constructed, so every later check reads
     * this same event.
     */
    val channelEvent: ChannelEvent = ChannelEvent(context, json)

    // A channel-deleted event is not treated as a message command.
    override val isMessageCommand: Boolean
        get() = channelEvent.category() != ChannelEventType.CHANNEL_DELETED
}
