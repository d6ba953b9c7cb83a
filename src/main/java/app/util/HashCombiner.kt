/*
 * Combines any number of values into one Int hash, starting from 17 and multiplying by 31 per
 * element. Primitives are hashed from their value or bits, and other objects by hashCode().
 */
package app.util

internal object HashCombiner {
    @JvmStatic
    fun hashAll(vararg values: Any?): Int {
        var result = 17
        for (value in values) {
            val elementHash = if (value != null) hashElement(value) else 0
            // Null counts as 0, so hashAll(1, null) is (17*31+1)*31+0 = 16368, and argument order
            // changes the result.
            result = result * 31 + elementHash
        }
        return result
    }

    private fun hashElement(value: Any): Int {
        return when (value) {
            is Int -> value
            is Short, is Byte -> (value as Number).toInt()
            is Char -> value.code
            is Boolean -> if (value) 1231 else 1237
            is Long -> hashLong(value)
            is Double -> hashDouble(value)
            is Float -> value.toRawBits()
            else -> value.hashCode()
        }
    }

    private fun hashDouble(value: Double): Int {
        return hashLong(value.toRawBits())
    }

    private fun hashLong(value: Long): Int {
        // XORs the high 32 bits into the low ones before truncating, so both halves affect the
        // hash.
        return (value xor (value ushr 32)).toInt()
    }
}
