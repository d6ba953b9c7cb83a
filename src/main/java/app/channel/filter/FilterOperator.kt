/*
 * Parses a filter combiner case-insensitively and falls back to AND for null or unknown input.
 */
package app.channel.filter

enum class FilterOperator(val value: String) {
    AND("and"),
    OR("or");

    companion object {
        fun fromValue(value: String?): FilterOperator {
            return values().find { it.value.equals(value, ignoreCase = true) } ?: AND
        }
    }
}
