/*
 * Pairs the two operator filters with string values and parses such strings back into filters.
 */
package app.channel

enum class OperatorFilter private constructor(private val value: String) {
    NONE("none"),
    OPERATOR("operator");

    fun getValue(): String {
        return this.value
    }

    companion object {
        /**
         * Matching ignores case; null or any unknown string gives NONE.
         */
        fun fromValue(value: String?): OperatorFilter {
            for (q in values()) {
                if (q.getValue().equals(value, ignoreCase = true)) {
                    return q
                }
            }
            return NONE
        }
    }
}
