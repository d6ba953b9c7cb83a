/*
 * Lists the push trigger settings, each with a lowercase string form.
 */
package app.channel

enum class PushTrigger {
    ALL, // the default value
    UNREAD_MESSAGE_COUNT_ONLY,
    UNREAD_MENTION_COUNT_ONLY,
    OFF;

    val value: String
        get() = when (this) {
            ALL -> "all"
            UNREAD_MESSAGE_COUNT_ONLY -> "unread_message_count_only"
            UNREAD_MENTION_COUNT_ONLY -> "unread_mention_count_only"
            OFF -> "off"
        }

    companion object {
        fun from(value: String): PushTrigger {
            // Each value is compared ignoring case, so "OFF" gives OFF; unrecognised text falls
            // back to ALL.
            return values().firstOrNull { it.value.equals(value, ignoreCase = true) } ?: ALL
        }
    }
}
