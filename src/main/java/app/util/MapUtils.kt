package app.util

import app.message.filter.MessagePayloadFilter

/**
 * Puts [value] under [key] unless it is null or empty, as a text field of a form.
 */
internal fun MutableMap<String, in String>.putNonEmptyString(key: String, value: String?) {
    // The `in String` bound lets a map with wider values, such as Any, take the string.
    if (!value.isNullOrEmpty()) this[key] = value
}

object MapUtils {
    @JvmStatic
    fun <V> putIfNotNull(map: MutableMap<String, V>, key: String, value: V?) {
        if (value != null) map[key] = value
    }

    /**
     * Puts [value] under [key] only when [condition] holds.
     */
    @JvmStatic
    fun <V> putIf(map: MutableMap<String, V>, key: String, value: V, condition: () -> Boolean) {
        // The value is evaluated by the caller whether or not the condition holds.
        if (condition()) map[key] = value
    }

    /**
     * The parts a message list may carry besides the messages themselves, as query flags.
     */
    @JvmStatic
    fun putPayloadFilter(map: MutableMap<String, String>, filter: MessagePayloadFilter) {
        // Every flag is always written, false ones included, as "true" or "false".
        map["with_sorted_meta_array"] = filter.includeMetaArray.toString()
        map["include_reactions"] = filter.includeReactions.toString()
        map["include_parent_message_info"] = filter.includeParentMessageInfo.toString()
        map["include_thread_info"] = filter.includeThreadInfo.toString()
        map["include_poll_details"] = filter.includePollDetails.toString()
    }
}
