// Stand-in for the UI kit's channel view model, which is not served. It fetches one group channel
// through the SDK, loads its messages (the newest page, or the pages around a starting point) and
// keeps them current: its own sends, updates and deletes, and the channel events the SDK hands
// its channel handler.
package com.sendbird.uikit.vm

import android.os.Looper
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import app.channel.BaseChannel
import app.channel.ChannelFetchTask
import app.channel.ChannelType
import app.channel.GroupChannel
import app.core.ChatClient
import app.emoji.BaseMessage
import app.emoji.FileMessage
import app.emoji.UserMessage
import app.listener.GroupChannelHandler
import app.params.FileMessageCreateParams
import app.params.MessageListParams2
import app.params.UserMessageCreateParams
import app.params.UserMessageUpdateParams
import d.m.b.u.a
import java.util.UUID
import kotlin.concurrent.thread

class i2(private val channelUrl: String) : ViewModel() {
    /** One state of the message list: the loaded messages, oldest first. */
    class f_2(private val messages: List<BaseMessage>) {
        fun a(): List<BaseMessage> = messages
    }

    private val handlerKey = "ChannelViewModel-" + UUID.randomUUID()
    private val channelData = MutableLiveData<GroupChannel>()
    private val messageData = MutableLiveData<f_2>()
    private val messages = mutableListOf<BaseMessage>()
    @Volatile private var channel: GroupChannel? = null

    /** The error of the last failed call, for the screen to show; null after a success. */
    val errors = MutableLiveData<Exception?>()

    init {
        ChatClient.addChannelHandler(handlerKey, object : GroupChannelHandler() {
            override fun onMessageReceived(channel: BaseChannel, message: BaseMessage) {
                if (channel.url == channelUrl) upsert(message)
            }

            override fun onMessageUpdated(channel: BaseChannel, message: BaseMessage) {
                if (channel.url == channelUrl) upsert(message)
            }

            // The SDK hands an edited message to its channel handlers through onMessageRead.
            override fun onMessageRead(channel: BaseChannel, message: BaseMessage) {
                if (channel.url == channelUrl) upsert(message)
            }

            override fun onMessageDeleted(channel: BaseChannel, messageId: Long) {
                if (channel.url == channelUrl) remove(messageId)
            }

            override fun onChannelChanged(channel: BaseChannel) {
                if (channel.url == channelUrl && channel is GroupChannel) publishChannel(channel)
            }
        })
        fetchChannel { loadAround(Long.MAX_VALUE, 0) }
    }

    /** The channel, once fetched. */
    fun C(): GroupChannel? = channel

    /** The channel each time it arrives or changes. */
    fun channel(): LiveData<GroupChannel> = channelData

    /** The message list each time it changes. */
    fun F(): LiveData<f_2> = messageData

    /** Loads the messages around [startingPoint] (a message's creation time) into the list. */
    fun h0(startingPoint: Long) {
        if (channel == null) fetchChannel { loadAround(startingPoint, PAGE) } else loadAround(startingPoint, PAGE)
    }

    fun sendUserMessage(params: UserMessageCreateParams) {
        val channel = channel ?: return
        upsert(channel.sendUserMessage(params) { message, e -> settle(message, e) })
    }

    fun sendFileMessage(params: FileMessageCreateParams) {
        val channel = channel ?: return
        channel.sendFileMessage(params) { message, e -> settle(message, e) }?.let(::upsert)
    }

    fun updateUserMessage(messageId: Long, params: UserMessageUpdateParams) {
        channel?.updateUserMessage(messageId, params) { message, e -> settle(message, e) }
    }

    fun deleteMessage(message: BaseMessage) {
        channel?.deleteMessage(message) { e ->
            errors.value = e
            if (e == null) remove(message.messageId)
        }
    }

    private fun settle(message: BaseMessage?, e: Exception?) {
        errors.value = e
        if (message != null) upsert(message)
    }

    private fun fetchChannel(then: () -> Unit) {
        // The SDK's fetch blocks until the server answers, so it runs off the main thread.
        thread(name = "fetch-$channelUrl") {
            ChannelFetchTask(ChatClient.main.channelManager, ChannelType.GROUP, false, channelUrl, false) { fetched, e ->
                errors.value = e
                if (fetched != null) {
                    publishChannel(fetched)
                    then()
                }
            }.fetchChannel()
        }
    }

    private fun loadAround(timestamp: Long, nextSize: Int) {
        val params = MessageListParams2.create(PAGE, nextSize)
        channel?.getMessagesByTimestamp(timestamp, params) { loaded, e ->
            errors.value = e
            a.q("loaded %s messages around %s", loaded?.size, timestamp)
            if (loaded != null) update { list -> loaded.forEach { put(list, it) } }
        }
    }

    private fun publishChannel(channel: GroupChannel) {
        this.channel = channel
        if (Looper.myLooper() == Looper.getMainLooper()) channelData.value = channel else channelData.postValue(channel)
    }

    private fun upsert(message: BaseMessage) = update { put(it, message) }

    private fun remove(messageId: Long) = update { list -> list.removeAll { it.messageId == messageId } }

    /** A message replaces the one with its id, or the pending one with its request id. */
    private fun put(list: MutableList<BaseMessage>, message: BaseMessage) {
        list.removeAll {
            (message.messageId != 0L && it.messageId == message.messageId) ||
                (message.requestId.isNotEmpty() && it.messageId == 0L && it.requestId == message.requestId)
        }
        list.add(message)
    }

    private fun update(change: (MutableList<BaseMessage>) -> Unit) {
        val snapshot = synchronized(messages) {
            change(messages)
            messages.sortBy { it.createdAt }
            f_2(messages.toList())
        }
        if (Looper.myLooper() == Looper.getMainLooper()) messageData.value = snapshot else messageData.postValue(snapshot)
    }

    override fun onCleared() {
        ChatClient.getChannelById(handlerKey)
    }

    private companion object {
        const val PAGE = 30
    }
}
