package app.bannedusers

/**
 * Filters members by operator status.
 */
enum class OperatorFilter(val value: String) {
    /**
     * All members, whether they are operators or not.
     */
    ALL("all"),

    /**
     * Operators only.
     */
    OPERATOR("operator"),

    /**
     * Non-operators only.
     */
    NONOPERATOR("nonoperator"),
}
