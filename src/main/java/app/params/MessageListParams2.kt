/*
 * Extends the base message list parameters with a thread reply type and a subchannel flag, both
 * settable only inside the module. The reply type is applied twice: `matches()` checks a message
 * in memory, and `buildWhere()` appends matching SQL conditions to a local query, so the two must
 * change together. `create()` gives a preset, while `copy()` and `copyWith()` build new instances
 * from current settings.
 */
package app.params

import android.database.sqlite.SQLiteQueryBuilder
import app.channel.MessageTypeFilter
import app.emoji.BaseMessage
import app.emoji.ThreadReplySelectType
import app.log.Logger
import app.message.filter.MessagePayloadFilter
import app.poll.source.dao.DatabaseAccess
import app.util.CollectionUtils

class MessageListParams2 : MessageListParams {
    var replyType: ThreadReplySelectType = ThreadReplySelectType.NONE
        internal set
    var showSubchannelMessagesOnly: Boolean = false
        internal set

    constructor() : super()

    /**
     * Passes the base filters up, then stores this class's two fields; `create()` and `copyWith()`
     * use the no-arg constructor instead.
     */
    constructor(
        previousResultSize: Int,
        nextResultSize: Int,
        messageType: MessageTypeFilter,
        customTypes: Collection<String>?,
        senderUserIds: List<String>?,
        inclusive: Boolean,
        reverse: Boolean,
        messagePayloadFilter: MessagePayloadFilter,
        replyType: ThreadReplySelectType,
        showSubchannelMessagesOnly: Boolean
    ) : super(
        previousResultSize, nextResultSize, messageType, customTypes,
        senderUserIds, inclusive, reverse, messagePayloadFilter
    ) {
        this.replyType = replyType
        this.showSubchannelMessagesOnly = showSubchannelMessagesOnly
    }

    companion object{
        /**
         * Includes the starting point and drops type, custom type and sender limits, unlike the
         * property default of `NONE` it includes thread replies; `reverse` and
         * `showSubchannelMessagesOnly` keep constructor defaults.
         */
        fun create(
            previousResultSize: Int,
            nextResultSize: Int,
        ): MessageListParams2 {
            val params = MessageListParams2()
            params.previousResultSize = previousResultSize
            params.nextResultSize = nextResultSize
            params.inclusive = true
            params.customTypes = null
            params.senderUserIds = null
            params.messageType = MessageTypeFilter.ALL
            params.replyType = ThreadReplySelectType.ALL
            params.messagePayloadFilter = MessagePayloadFilter()
            return params
        }
    }

    /**
     * The base filters run first, so messages they reject never reach the reply check.
     */
    override fun matches(message: BaseMessage): Boolean {
        if (!super.matches(message)) return false

        when (replyType) {
            ThreadReplySelectType.NONE -> {
                // A positive `parentMessageId` marks a thread reply: 42 is rejected, 0 passes.
                if (message.parentMessageId > 0) {
                    Logger.dev(
                        "++ Message's replyType($replyType) doesn't match." +
                                " parentMessageId: ${message.parentMessageId}"
                    )
                    return false
                }
            }
            ThreadReplySelectType.ONLY_REPLY_TO_CHANNEL -> {
                // A reply survives only when `isReplyToChannel` is true: `parentMessageId` 42 with
                // false is rejected, with true it passes.
                if (message.parentMessageId > 0 && !message.isReplyToChannel) {
                    Logger.dev(
                        "++ Message's replyType($replyType) doesn't match." +
                                " parentMessageId: ${message.parentMessageId}, isReplyToChannel: ${message.isReplyToChannel}"
                    )
                    return false
                }
            }
            ThreadReplySelectType.ALL -> {}
        }

        return true
    }

    override fun toString(): String {
        return "MessageListParams(replyType=$replyType, showSubchannelMessagesOnly=$showSubchannelMessagesOnly) ${super.toString()}"
    }

    /**
     * Every fragment starts with " AND ", so the builder must already hold a where condition
     * before this call.
     */
    fun buildWhere(builder: SQLiteQueryBuilder): SQLiteQueryBuilder {
        if (messageType != MessageTypeFilter.ALL) {
            builder.appendWhere(" AND ")
            builder.appendWhere("message_type = ")
            builder.appendWhereEscapeString(messageType.value)
        }
        // Null skips the sender condition, but a non-null empty list still adds the IN clause.
        senderUserIds?.let {
            builder.appendWhere(" AND ")
            builder.appendWhere("sender_user_id IS NOT NULL AND sender_user_id IN ${DatabaseAccess.toSqlList(it)}")
        }
        // No custom type condition is added when the refined list is empty or contains "*".
        refinedCustomTypes.takeIf { it.isNotEmpty() }?.takeIf { !it.contains("*") }?.let {
            builder.appendWhere(" AND ")
            builder.appendWhere("custom_type IS NOT NULL AND custom_type IN ${DatabaseAccess.toSqlList(it.toList())}")
        }

        when (replyType) {
            ThreadReplySelectType.ALL -> {
                // Do nothing
            }
            ThreadReplySelectType.NONE -> {
                builder.appendWhere(" AND ")
                builder.appendWhere("parent_message_id <= 0")
            }
            ThreadReplySelectType.ONLY_REPLY_TO_CHANNEL -> {
                builder.appendWhere(" AND ")
                // Parentheses keep the OR inside this condition so it can't loosen the ANDs before
                // it.
                builder.appendWhere("(")
                builder.appendWhere("parent_message_id <= 0")
                builder.appendWhere(" OR ")
                builder.appendWhere("is_reply_to_channel = 1")
                builder.appendWhere(")")
            }
        }

        return builder
    }

    /**
     * Hands the current filter and sender list to the constructor as they are, and only
     * `refinedCustomTypes` for custom types; `copyWith()` instead passes a duplicated filter and a
     * new sender list.
     */
    fun copy(): MessageListParams2 {
        return MessageListParams2(
            previousResultSize = previousResultSize,
            nextResultSize = nextResultSize,
            messageType = messageType,
            customTypes = refinedCustomTypes,
            senderUserIds = senderUserIds,
            inclusive = inclusive,
            reverse = reverse,
            messagePayloadFilter = messagePayloadFilter,
            replyType = replyType,
            showSubchannelMessagesOnly = showSubchannelMessagesOnly
        )
    }

    fun copyWith(
        previousResultSize: Int = this.previousResultSize,
        nextResultSize: Int = this.nextResultSize,
        messageTypeFilter: MessageTypeFilter = this.messageType,
        customType: String? = this.customType,
        customTypes: Collection<String>? = this.refinedCustomTypes,
        senderUserIds: List<String>? = this.senderUserIds,
        inclusive: Boolean = this.inclusive,
        reverse: Boolean = this.reverse,
        messagePayloadFilter: MessagePayloadFilter = this.messagePayloadFilter,
        replyType: ThreadReplySelectType = this.replyType,
        showSubchannelMessagesOnly: Boolean = this.showSubchannelMessagesOnly
    ): MessageListParams2 {
        val params = MessageListParams2()
        params.previousResultSize = previousResultSize
        params.nextResultSize = nextResultSize
        params.messageType = messageTypeFilter
        params.senderUserIds = senderUserIds?.toList()
        params.inclusive = inclusive
        params.reverse = reverse
        params.messagePayloadFilter = messagePayloadFilter.duplicate()
        params.replyType = replyType
        params.showSubchannelMessagesOnly = showSubchannelMessagesOnly

        // The first of the resolved pair fills `customTypes`, the second `customType`; each is set
        // only when not null, otherwise the new instance keeps its default.
        val resolved = CollectionUtils.choose(this.customTypes, customTypes, this.customType, customType)

        resolved.first?.let {
            params.customTypes = it.toList()
        }

        resolved.second?.let {
            params.customType = it
        }

        return params
    }

    /**
     * Leaves out every message with that id: ids [1, 2, 2, 3] with `messageId` 2 give 2; an empty
     * list gives 0.
     */
    fun countMessagesExcluding(messages: List<BaseMessage>, messageId: Long): Int {
        return messages.count { it.messageId != messageId }
    }

}
