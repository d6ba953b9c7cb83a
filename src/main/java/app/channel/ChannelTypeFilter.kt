/*
 * Pairs each channel-type filter with its string value and parses such strings back into filters.
 */
package app.channel

enum class ChannelTypeFilter private constructor(private val value: String) {
    ALL("all"),
    SUPER_CHANNEL_ONLY("super"),
    BROADCAST_CHANNEL_ONLY("broadcast_only"),
    EXCLUSIVE_CHANNEL_ONLY("exclusive_only"),
    NONSUPER_CHANNEL_ONLY("nonsuper");

    fun getValue(): String {
        return this.value
    }

    companion object {
        /**
         * Scans values() ignoring case, so "SUPER" yields SUPER_CHANNEL_ONLY; null or any
         * unmatched string yields ALL.
         */
        fun fromValue(value: String?): ChannelTypeFilter {
            for (r in values()) {
                if (r.getValue().equals(value, ignoreCase = true)) {
                    return r
                }
            }
            return ALL
        }
    }
}
