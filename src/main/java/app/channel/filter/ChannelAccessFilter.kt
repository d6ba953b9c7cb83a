/*
 * Maps each channel access filter to its string, and parses strings case-insensitively, returning
 * ALL for null or unknown input.
 */
package app.channel.filter

enum class ChannelAccessFilter(val value: String) {

    ALL("all"), PUBLIC("public"), PRIVATE("private");

    companion object {
        fun fromValue(value: String?): ChannelAccessFilter {
            return values().find { it.value.equals(value, ignoreCase = true) } ?: ALL
        }
    }
}
