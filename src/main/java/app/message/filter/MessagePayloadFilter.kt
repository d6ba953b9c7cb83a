/*
 * Holds switches choosing which optional parts of a message payload to include; each defaults to
 * false, and allEnabled turns all five on.
 */
package app.message.filter

data class MessagePayloadFilter(
    val includeMetaArray: Boolean = false,
    val includeReactions: Boolean = false,
    val includeParentMessageInfo: Boolean = false,
    val includeThreadInfo: Boolean = false,
    val includePollDetails: Boolean = false

){
    /**
     * The four-flag form leaves includePollDetails at its default of false.
     */
    constructor(
        metaArray: Boolean,
        reactions: Boolean,
        parentMessageInfo: Boolean,
        threadInfo: Boolean
    ) : this(
        includeMetaArray = metaArray,
        includeReactions = reactions,
        includeParentMessageInfo = parentMessageInfo,
        includeThreadInfo = threadInfo,
    )

    /**
     * A plain copy is fully independent because every property is an immutable Boolean.
     */
    fun duplicate(): MessagePayloadFilter {
        return copy()
    }

    companion object {
        fun allEnabled(): MessagePayloadFilter {
            return MessagePayloadFilter(
                includeMetaArray = true,
                includeReactions = true,
                includeParentMessageInfo = true,
                includeThreadInfo = true,
                includePollDetails = true,
            )
        }
    }
}
