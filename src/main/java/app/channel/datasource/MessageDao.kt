/*
 * Declares the local message store's operations: reading messages by id, key, channel or time,
 * writing them through upserts, inserts and targeted updates, and deleting, counting or purging
 * them. Upsert outcomes come back to callers as UpsertResult lists or are delivered to an
 * UpsertListener, which loadMessages2 receives along with a request id.
 */
package app.channel.datasource

import app.channel.BaseChannel
import app.channel.GroupChannel
import app.emoji.BaseMessage
import app.emoji.MessageEvent
import app.emoji.MessageRequest
import app.emoji.UserMessage
import app.params.MessageListParams2
import app.poll.Poll

/**
 * Local message store; lookups give null for absent or failed entries.
 */
interface MessageDao {
    fun getMessageById(msgId: Long): BaseMessage?

    fun getMessagesSince(since: Long, channel: BaseChannel, params: MessageListParams2): List<BaseMessage>

    fun updateThreadInfo(request: MessageRequest): BaseMessage?

    fun updateReaction(request: MessageEvent): BaseMessage?

    fun getMessageByKey(key: String, value: String): BaseMessage?

    fun getMessageIds(channel: BaseChannel, messages: List<BaseMessage>): List<String>

    /**
     * Callers may pass only the messages, because refresh defaults to true and validCmds defaults
     * to null.
     */
    fun upsertMessages(messages: List<BaseMessage>, refresh: Boolean = true, validCmds: List<UpsertResult>? = null): List<UpsertResult>

    fun getMessagesBefore(channel: BaseChannel): List<BaseMessage>

    fun getMessagesByChannel(channel: BaseChannel): List<BaseMessage>

    fun purge()

    fun updateChannelReadAt(channelUrl: String, readAt: Long): Int

    fun removeUpsertListener(key: String)

    fun deleteMessages(ids: List<String>): Int

    fun clearAll()

    fun loadMessages2(requestId: String, listener: UpsertListener)

    fun getAllMessages(): List<BaseMessage>

    fun countByIds(ids: List<Long>): Int

    fun countMessages(channel: GroupChannel): Int

    fun updateMessagePoll(params: Poll): List<UserMessage>

    fun clearDb(): Boolean

    fun insertMessages(messages: List<BaseMessage>)

    fun updateMessage(message: BaseMessage, success: Boolean)
}
