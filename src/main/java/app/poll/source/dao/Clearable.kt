/*
 * Single-method contract for stores that can be wiped in one call.
 */
package app.poll.source.dao

interface Clearable {
    fun clear()
}
