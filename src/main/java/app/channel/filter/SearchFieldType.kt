/*
 * Parses a search field case-insensitively. Unlike the other filters, it returns null instead of a
 * default when nothing matches.
 */
package app.channel.filter

enum class SearchFieldType(val value: String) {
    MEMBER_NICKNAME("member_nickname"),
    CHANNEL_NAME("channel_name");

    companion object {
        fun fromValue(value: String): SearchFieldType? {
            return values().find { it.value.equals(value, ignoreCase = true) }
        }
    }
}
