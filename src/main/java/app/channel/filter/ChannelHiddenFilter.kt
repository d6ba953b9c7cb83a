/*
 * Maps each hidden-state filter to the string it carries; when parsing, it also accepts two older
 * strings.
 */
package app.channel.filter

enum class ChannelHiddenFilter(val value: String) {
    ALL("all"),
    UNHIDDEN("unhidden_only"),
    HIDDEN("hidden_only"),
    HIDDEN_ALLOW_AUTO_UNHIDE("hidden_allow_auto_unhide"),
    HIDDEN_PREVENT_AUTO_UNHIDE("hidden_prevent_auto_unhide");

    companion object {

        private fun fromLegacyValue(value: String?): ChannelHiddenFilter? =
            when (value) {
                "unhidden" -> UNHIDDEN
                "hidden" -> HIDDEN
                else -> null
            }

        /**
         * Tries each current value case-insensitively, then the exact legacy strings, then falls
         * back to UNHIDDEN. So "HIDDEN_ONLY" gives HIDDEN, while "Hidden" and null both give
         * UNHIDDEN.
         */
        fun fromValue(value: String?): ChannelHiddenFilter {
            return values().find { it.value.equals(value, ignoreCase = true) } ?: fromLegacyValue(value)
                ?: UNHIDDEN
        }
    }
}
