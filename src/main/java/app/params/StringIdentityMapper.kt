/*
 * Returns its input unchanged; used as the key for de-duplicating id strings.
 */
package app.params

internal object StringIdentityMapper : (String) -> String {
    override fun invoke(input: String): String {
        return input
    }
}
