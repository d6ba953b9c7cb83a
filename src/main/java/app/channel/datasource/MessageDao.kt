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
 * Local message store; most parameters and results are nullable, so callers must handle null for
 * absent or failed lookups.
 */
interface MessageDao {
    fun getMessageById(msgId: Long): BaseMessage?

    fun getMessagesSince(since: Long, channel: BaseChannel, params: MessageListParams2): MutableList<BaseMessage?>?

    fun getMessageByRequest(request: MessageRequest?): BaseMessage?

    fun getMessageByQuery(request: MessageEvent?): BaseMessage?

    fun getMessageByKey(key: String?, value: String?): BaseMessage?

    fun getMessageIds(channel: BaseChannel?, messages: List<BaseMessage?>?): MutableList<String?>?

    fun upsertMessages(messages: List<BaseMessage?>?, refresh: Boolean = true, validCmds: MutableList<UpsertResult?>? = null): MutableList<UpsertResult?>?

    fun getMessagesBefore(channel: BaseChannel?): MutableList<BaseMessage?>?

    fun getMessagesByChannel(channel: BaseChannel?): MutableList<BaseMessage?>?

    fun purge()

    /**
     * Returns an Int count, presumably of rows changed, for the given channel readAt.
     */
    fun updateChannelReadAt(channelUrl: String?, readAt: Long): Int

    fun deleteChannel(channelUrl: String?)

    /**
     * Returns the number of messages deleted for the given ids.
     */
    fun deleteMessages(ids: MutableList<String?>?): Int

    fun clearAll()

    /**
     * Results are delivered through the listener rather than returned.
     */
    fun loadMessages2(requestId: String?, listener: UpsertListener?)

    val allMessages: MutableList<BaseMessage?>?

    fun countByIds(ids: MutableList<Long?>?): Int

    fun countMessages(channel: GroupChannel?): Int

    fun getThreads(params: Poll?): MutableList<UserMessage?>?

    val isCacheEnabled: Boolean

    fun insertMessages(messages: List<BaseMessage?>?)

    fun updateMessage(message: BaseMessage?, success: Boolean)
}
