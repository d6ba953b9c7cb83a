/*
 * Parses an unread filter case-insensitively and falls back to ALL for null or unknown strings.
 */
package app.channel.filter

enum class UnreadFilter(val value: String) {
    ALL("all"),
    UNREAD_MESSAGE("unread_message");

    companion object {
        fun fromValue(value: String?): UnreadFilter {
            return values().find { it.value.equals(value, ignoreCase = true) } ?: ALL
        }
    }
}
