/*
 * Holds paging and filter settings for a message list and checks single messages against those
 * filters locally. Collection settings are copied when set, and customTypes is also copied when
 * read, so callers cannot change a params object through lists they still hold. refinedCustomTypes
 * merges customType and customTypes into one list, and matches applies it after the type and
 * sender checks. toString reads refinedCustomTypes too, so it can log the same overwrite warning.
 */
package app.params

import app.channel.MessageTypeFilter
import app.emoji.AdminMessage
import app.emoji.BaseMessage
import app.emoji.FileMessage
import app.emoji.UserMessage
import app.log.Logger
import app.message.filter.MessagePayloadFilter
import app.util.JsonArrayHelper

open class MessageListParams() {

    var previousResultSize: Int = 0

    var nextResultSize: Int = 0

    /**
     * The message type to filter by. Default is [MessageTypeFilter.ALL].
     */
    var messageType: MessageTypeFilter = MessageTypeFilter.ALL

    /**
     * The custom type to filter by. Default is null.
     * Used only when [customTypes] is null.
     *
     * @see [customTypes]
     */
    var customType: String? = null

    /**
     * The custom types to filter by. Default is null.
     * If this value is set, it takes precedence over [customType].
     *
     * @see [customType]
     */
    var customTypes: Collection<String>? = null
        get() = field?.toList()
        set(value) {
            // Reads return a fresh list through the getter, so the stored collection is only
            // replaced here, never changed in place.
            field = JsonArrayHelper.sanitize(value)
        }

    /**
     * The sender user IDs to filter by. Default is null.
     */
    var senderUserIds: List<String>? = null
        set(value) {
            // The copy stops later changes to the caller's list from altering this filter.
            field = value?.toList()
        }

    /**
     * Inclusive flag of the query. Default is false.
     */
    var inclusive: Boolean = false

    /**
     * Reverse flag of the query. Default is false.
     */
    var reverse: Boolean = false

    /**
     * The message payload filter to filter by.
     */
    var messagePayloadFilter: MessagePayloadFilter = MessagePayloadFilter()

    /**
     * There is no customType parameter, so objects built here filter only by customTypes.
     */
    constructor(
        previousResultSize: Int,
        nextResultSize: Int,
        messageType: MessageTypeFilter?,
        customTypes: Collection<String>?,
        senderUserIds: List<String>?,
        inclusive: Boolean,
        reverse: Boolean,
        messagePayloadFilter: MessagePayloadFilter
    ) : this() {
        this.previousResultSize = previousResultSize
        this.nextResultSize = nextResultSize
        // A null type falls back to ALL, which matches every message type in matches.
        this.messageType = messageType ?: MessageTypeFilter.ALL
        this.customTypes = JsonArrayHelper.sanitize(customTypes)
        this.senderUserIds = JsonArrayHelper.sanitize(senderUserIds)
        this.inclusive = inclusive
        this.reverse = reverse
        // The filter is copied so that this object does not share it with the caller.
        this.messagePayloadFilter = messagePayloadFilter.copy()
    }

    /**
     * If customTypes is null and customType is "a", the result is ["a"]. If both are set,
     * customTypes wins and a warning is logged. If neither is set, the result is empty, which
     * means no custom type filter.
     */
    internal val refinedCustomTypes: Collection<String>
        get() {
            val customType = customType
            if (customTypes == null && customType != null) {
                return listOf(customType)
            }
            if (customType != null) {
                Logger.warn("customType value ${customType} will be overwritten by customTypes value.")
            }
            return customTypes ?: emptyList()
        }


    /**
     * Checks run in order: message type, then sender, then custom type. The first one that fails
     * returns false. Filters that are ALL, null or empty are skipped.
     */
    open fun matches(message: BaseMessage): Boolean {
        if ((messageType == MessageTypeFilter.USER && message !is UserMessage)
            || (messageType == MessageTypeFilter.FILE && message !is FileMessage)
            || (messageType == MessageTypeFilter.ADMIN && message !is AdminMessage)
        ) {
            Logger.dev("++ Message's message type value doesn't match")
            return false
        }

        if (!senderUserIds.isNullOrEmpty()) {
            val senderId = message.sender?.userId
            // A message with no sender or no user ID is rejected whenever a sender filter is
            // active.
            if (senderId == null) {
                Logger.dev("++ Message's sender id doesn't belongs to this filter")
                return false
            }

            val senderUserIds = this.senderUserIds
            if (!(senderUserIds == null || senderUserIds.contains(senderId))) {
                Logger.dev("++ Message's sender id doesn't belongs to this filter")
                return false
            }
        }

        val refinedCustomTypes = refinedCustomTypes
        if (refinedCustomTypes.isNotEmpty()) {
            // "*" acts as a wildcard and accepts any custom type, including a null one.
            if (refinedCustomTypes.contains("*")
                || refinedCustomTypes.contains(message.customType)
            ) {
                return true
            } else {
                Logger.dev("++ Message's custom type doesn't belongs to this custom types filter")
                return false
            }
        }

        return true
    }

    override fun toString(): String {
        return "BaseMessageListParams(" +
                "previousResultSize=$previousResultSize, nextResultSize=$nextResultSize, " +
                "messageType=$messageType, customType=$customType, customTypes=$customTypes, senderUserIds=$senderUserIds, " +
                "inclusive=$inclusive, reverse=$reverse, messagePayloadFilter=$messagePayloadFilter, " +
                "refinedCustomTypes=${refinedCustomTypes})"
    }

}
