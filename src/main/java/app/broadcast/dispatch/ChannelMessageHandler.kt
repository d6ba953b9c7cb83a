/*
 * Abstract handler that extends GroupChannelHandler and makes subclasses implement two callbacks,
 * each given a channel and a message.
 */
package app.broadcast.dispatch

import app.channel.BaseChannel
import app.emoji.BaseMessage
import app.listener.GroupChannelHandler

public abstract class ChannelMessageHandler : GroupChannelHandler() {
    public abstract fun onMessageSent(channel: BaseChannel, message: BaseMessage)
    public abstract fun onMessageUpdated3(channel: BaseChannel, message: BaseMessage)
}
