/*
 * Contract for a message store with single and batch inserts and updates. It also deletes by
 * numeric ids, string ids or a message and channel pair. Reads cover all entries and active ones,
 * a page found by message id, channel and list params, and one existence flag for each given
 * message.
 */
package app.poll.source.dao

import app.channel.BaseChannel
import app.channel.GroupChannel
import app.emoji.BaseMessage
import app.emoji.UserMessage
import app.params.MessageListParams2

interface ItemDao : Clearable {
    fun insertEntry(message: BaseMessage): Long
    fun updateAll(messages: List<BaseMessage>): Boolean
    fun removeByIds(ids: List<Long>): Int
    fun deleteByKey(messageId: String, channelId: Long): Int
    fun deleteByIds(ids: List<String>): Int
    fun getAll(): List<BaseMessage>
    fun getActive(): List<BaseMessage>
    fun findById(channelId: Long): BaseMessage?
    fun findPage(
        messageId: Long,
        channel: BaseChannel,
        params: MessageListParams2
    ): List<BaseMessage>
    fun findOptionsById(pollId: Long): List<UserMessage>
    fun findIds(channel: BaseChannel, messages: List<BaseMessage>): List<String>
    fun existsAll(messages: List<BaseMessage>): List<Boolean>
    fun updateRecord(channel: GroupChannel): Int
}
