package app.emoji

enum class SendingStatus(
    val value: String
) {
    NONE("none"),
    PENDING("pending"),
    FAILED("failed"),
    SUCCEEDED("succeeded"),
    CANCELED("canceled"),
    SCHEDULED("scheduled");

    /**
     * Returns `true` if the send status is one set by the server
     */
    internal fun isFromServer() =
        setOf(SUCCEEDED, SCHEDULED).contains(this)

    /**
     * Matching ignores case; null, empty or unknown strings all become NONE.
     */
    companion object {
        /**
         * Returns whatever is mapped by [s], or [NONE] if nothing is matched
         */
        fun fromValue(s: String?): SendingStatus =
            values().firstOrNull { it.value.equals(s, ignoreCase = true) } ?: NONE
    }
}
