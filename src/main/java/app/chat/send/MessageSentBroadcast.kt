/*
 * Holds a channel and a sent message and calls onMessageSent with both on each
 * ChannelMessageHandler; SendResultHandler hands it to forEachListener for group channels.
 */
package app.chat.send

import app.broadcast.dispatch.ChannelMessageHandler
import app.channel.BaseChannel
import app.emoji.BaseMessage

class MessageSentBroadcast(
    private val channel: BaseChannel,
    private val message: BaseMessage
) : (ChannelMessageHandler) -> Unit {
    override fun invoke(broadcast: ChannelMessageHandler) {
        broadcast.onMessageSent(channel, message)
    }

}
