package app.util

/**
 * Repeats are judged by equals/hashCode of the value or its key, and the first occurrence keeps
 * its place.
 */
object JsonArrayHelper {
    /**
     * The values without repeats, in their first order; null stays null.
     */
    @JvmStatic
    fun <T> sanitize(values: Collection<T>?): List<T>? = values?.let { sanitizeBy(it) { v -> v } }

    /**
     * The values without two that share a [key], the first one kept.
     */
    @JvmStatic
    fun <T, K> sanitizeBy(values: Collection<T>, key: (T) -> K): List<T> = values.distinctBy(key)

    /**
     * One comma-separated string, as the stored lists are read back.
     */
    @JvmStatic
    fun join(values: Collection<String>): String = values.joinToString(",")
}
