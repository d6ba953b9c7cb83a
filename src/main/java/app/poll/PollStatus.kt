package app.poll

/**
 * Represents the statuses a poll can be in.
 */
public enum class PollStatus(internal val key: String) {
    /**
     * The poll is active and users can vote in it.
     */
    OPEN("open"),

    /**
     * The poll is no longer active and users can't vote in it.
     */
    CLOSED("closed"),

    /**
     * The poll is removed.
     */
    REMOVED("removed");

    internal companion object {
        // Unknown or missing keys fall back to REMOVED.
        fun fromKey(key: String?): PollStatus {
            // Matching ignores case, so "OPEN" and "open" give the same status; null, unknown or
            // missing keys yield REMOVED.
            return values().firstOrNull { it.key.equals(key, ignoreCase = true) } ?: REMOVED
        }

        /**
         * Use this to tell a real "removed" key apart from the fallback of fromKey.
         */
        fun hasKey(key: String?): Boolean {
            return values().find { it.key.equals(key, ignoreCase = true) } != null
        }
    }
}
