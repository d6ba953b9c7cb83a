package app.channel.datasource

import app.emoji.BaseMessage

/**
 * message changes in terms of state switch
 */
class UpsertResult(private val previousMessage: BaseMessage?, private val upsertedMessage: BaseMessage, val type: UpsertType) {
    /**
     * previous is the cached pending or failed copy that was replaced, or null when there was
     * none.
     */
    val previous: BaseMessage? get() = previousMessage

    // this can be either an inserted one or updated one
    val current: BaseMessage get() = upsertedMessage

    /**
     * message and current both return the same upserted message.
     */
    val message: BaseMessage
        get() = upsertedMessage

    val resultType: UpsertType
        get() = type

    override fun toString(): String {
        return "[$type] ${previousMessage?.requestId}[${previousMessage?.sendingStatus}] -> ${upsertedMessage.requestId}[${upsertedMessage.sendingStatus}]"
    }

    /**
     * Equality compares the previous message, the upserted message and the type. hashCode combines
     * the same three fields, so the two stay consistent.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) {
            return true
        }

        if (other !is UpsertResult) {
            return false
        }

        if (previousMessage != other.previousMessage) {
            return false
        }
        if (upsertedMessage != other.upsertedMessage) {
            return false
        }
        return type == other.type
    }

    override fun hashCode(): Int {
        // A null previous message contributes 0 to the hash.
        var result = previousMessage?.hashCode() ?: 0
        result = 31 * result + upsertedMessage.hashCode()
        result = 31 * result + type.hashCode()
        return result
    }

    /**
     * The upsert path only produces the status transitions. TRANSLATED is not produced in this
     * file.
     */
    enum class UpsertType {
        /**
         * a pending message with no earlier pending or failed copy in the cache
         */
        PENDING_CREATED,

        /**
         * a failed message after pending
         */
        PENDING_TO_FAILED,

        /**
         * a success message after pending, which means sent successfully
         */
        PENDING_TO_SUCCEEDED,

        /**
         * a success message after failed, which means reSending is succeeded
         */
        FAILED_TO_SUCCEEDED,

        /**
         * a pending message after failed, which means it is being sent again
         */
        FAILED_TO_PENDING,

        /**
         * the message was translated
         */
        TRANSLATED,

        /**
         * no tracked status transition; such results are not broadcast
         */
        NOTHING
    }
}
