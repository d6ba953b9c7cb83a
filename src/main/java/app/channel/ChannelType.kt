/*
 * Maps the two channel kinds to and from lowercase strings.
 */
package app.channel

/**
 * The types of channels
 */
enum class ChannelType {
    OPEN, // Open channel
    GROUP; // Group Channel

    val value: String
        get() {
            return when (this) {
                OPEN -> "open"
                GROUP -> "group"
            }
        }

    companion object {
        /**
         * Case is ignored, so "Open" gives OPEN; any text other than "open", known or not, gives
         * GROUP.
         */
        fun from(value: String): ChannelType {
            return when (value.lowercase()) {
                "open" -> OPEN
                else -> GROUP
            }
        }
    }
}
