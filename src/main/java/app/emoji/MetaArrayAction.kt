package app.emoji

enum class MetaArrayAction(
    val value: String
) {
    /**
     * Matching in fromValue ignores case, so "add" and "Add" also map here.
     */
    ADD("ADD"),

    /**
     * This is the default if value is missing/invalid
     */
    DELETE("DELETE");

    companion object {

        /**
         * Returns whatever is mapped by [s], or [DELETE] if nothing is matched
         */
        fun fromValue(s: String?): MetaArrayAction =
            values().firstOrNull { it.value.equals(s, ignoreCase = true) } ?: DELETE
    }
}
