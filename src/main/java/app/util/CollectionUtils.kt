package app.util

object CollectionUtils {
    /**
     * Decides which side of a mutually exclusive pair a copy keeps, from the current values
     * ([oldFirst], [oldSecond]) and the passed ones ([newFirst], [newSecond]). A side that the
     * caller changed wins; when neither or both changed, the first side wins if it is set. At most
     * one side of the result is non-null.
     */
    @JvmStatic
    fun <A, B> choose(oldFirst: A?, newFirst: A?, oldSecond: B?, newSecond: B?): Pair<A?, B?> {
        val firstChanged = newFirst != oldFirst
        val secondChanged = newSecond != oldSecond
        return when {
            // Example: old (a, null) and new (a, b). Only the second side changed, so the result
            // is (null, b).
            secondChanged && !firstChanged && newSecond != null -> null to newSecond
            // Example: old (a, null) and new (c, d). Both sides changed, so the first wins: (c,
            // null).
            newFirst != null -> newFirst to null
            else -> null to newSecond
        }
    }

    /**
     * The one list an Either holds, whichever side it is on; empty for null.
     */
    @JvmStatic
    fun <T> merge(either: Either<List<T>, List<T>>?): Collection<T> = either?.left ?: either?.right ?: emptyList()
}
