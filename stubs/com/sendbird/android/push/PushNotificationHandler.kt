// Stand-in for the chat SDK's push-notification module, which is not served: the channel command
// processor hands it every message that arrived over the socket. It keeps the newest message id
// per channel, so a push for a message that already arrived can be recognised.
package com.sendbird.android.push

import app.emoji.BaseMessage
import java.util.concurrent.ConcurrentHashMap

object PushNotificationHandler {
    private val latestMessageIds = ConcurrentHashMap<String, Long>()

    fun onNewMessage(message: BaseMessage) {
        latestMessageIds.merge(message.channelUrl, message.messageId, ::maxOf)
    }
}
