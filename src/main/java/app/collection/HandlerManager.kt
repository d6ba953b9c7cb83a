package app.collection

import app.listener.ChannelMemberHandler
import app.listener.MessageListCallback
import java.util.concurrent.ConcurrentHashMap

/**
 * The handlers a message collection reports to, by key, and the list callbacks still waiting for
 * a result.
 */
internal class HandlerManager {
    /**
     * This concurrent map is used without the class lock and takes no null key or value.
     */
    val channelHandlers: MutableMap<String, ChannelMemberHandler> = ConcurrentHashMap()
    private val messageListCallbacks = mutableListOf<MessageListCallback>()

    @Synchronized
    fun addMessageListCallback(callback: MessageListCallback) {
        // Duplicates are allowed, and each removal takes out one entry.
        messageListCallbacks.add(callback)
    }

    @Synchronized
    fun hasMessageListCallback(callback: MessageListCallback): Boolean = callback in messageListCallbacks

    /** Takes one waiting callback out; false when it was already answered. */
    @Synchronized
    fun removeMessageListCallback(callback: MessageListCallback): Boolean = messageListCallbacks.remove(callback)

    /**
     * Takes every waiting callback out, so each is answered once.
     */
    @Synchronized
    fun clearMessageListCallbacks(): List<MessageListCallback> =
        messageListCallbacks.toList().also { messageListCallbacks.clear() }
}
