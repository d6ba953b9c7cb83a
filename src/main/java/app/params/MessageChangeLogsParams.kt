/*
 * Holds the payload filter and thread reply type used to query message change logs.
 * `createDefault()` includes all replies, and `from()` takes both values from a
 * `MessageListParams2`.
 */
package app.params

import app.emoji.ThreadReplySelectType
import app.message.filter.MessagePayloadFilter

data class MessageChangeLogsParams(var messagePayloadFilter: MessagePayloadFilter = MessagePayloadFilter(), val replyType: ThreadReplySelectType = ThreadReplySelectType.NONE) {
    companion object {
        fun createDefault(): MessageChangeLogsParams = MessageChangeLogsParams(MessagePayloadFilter(), replyType = ThreadReplySelectType.ALL)

        @JvmStatic
        fun from(params: MessageListParams2): MessageChangeLogsParams = MessageChangeLogsParams(
            params.messagePayloadFilter,
            params.replyType
        )
    }
    /**
     * Swaps in `copy()` of the given filter, so changes to the caller's filter object after
     * construction don't reach this one.
     */
    init {
        // Keep an own copy of the given filter
        this.messagePayloadFilter = messagePayloadFilter.copy()
    }
}
