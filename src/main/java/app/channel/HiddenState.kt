/*
 * Pairs each hidden state with its string value and parses such strings back into states.
 */
package app.channel

enum class HiddenState private constructor(private val value: String) {
    UNHIDDEN("unhidden"),
    HIDDEN_ALLOW_AUTO_UNHIDE("hidden_allow_auto_unhide"),
    HIDDEN_PREVENT_AUTO_UNHIDE("hidden_prevent_auto_unhide");

    fun getValue(): String {
        return this.value
    }

    companion object {
        /**
         * Matching ignores case, so "HIDDEN_ALLOW_AUTO_UNHIDE" matches; null or unknown input
         * falls back to UNHIDDEN.
         */
        fun fromValue(value: String?): HiddenState {
            for (m in values()) {
                if (m.getValue().equals(value, ignoreCase = true)) {
                    return m
                }
            }
            return UNHIDDEN
        }
    }
}
