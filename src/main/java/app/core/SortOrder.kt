package app.core

/** Direction of a sorted list: ascending or descending. */
enum class SortOrder {
    /**
     * The declaration order gives ASC ordinal 0 and DESC ordinal 1.
     */
    ASC,
    DESC
}
