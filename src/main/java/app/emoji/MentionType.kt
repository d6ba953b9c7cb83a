package app.emoji

/**
 * Whom a message mentions: the listed users, or the whole channel.
 */
enum class MentionType(val value: String) {
    USERS("users"),
    CHANNEL("channel");

    /**
     * from compares ignoring case, so "CHANNEL" and "Channel" both give CHANNEL.
     */
    companion object {
        /**
         * A missing or unknown value means USERS.
         */
        @JvmStatic
        fun from(value: String?): MentionType = values().firstOrNull { it.value.equals(value, ignoreCase = true) } ?: USERS
    }
}
