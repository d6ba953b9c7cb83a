/*
 * Common contract for registering and removing listeners by key or identity.
 */
package app.events

internal interface ChannelSource<T> {

    fun removeByKey(key : String ): T?

    fun add(item: T)

    fun putWithKey(key: String, item: T, isInternal: Boolean = false)

    fun removeByIdentity(item: T): T?
}
