/*
 * Keeps listeners in an insertion-ordered map keyed by string and calls them in that order. All
 * map access is synchronized on the map, and forEachListener copies the values first, so listeners
 * can be added or removed during a notification. add keys an item by its identity hash code, which
 * removeByIdentity recomputes to find it.
 */
package app.events

import app.events.util.runAsync

internal class Broadcaster<T>(private val async: Boolean) : ChannelSource<T> {

    private val listeners: MutableMap<String, ListenerHolder<T>> = LinkedHashMap()

    fun forEachListener(block: (T) -> Unit) {
        val copied = synchronized(listeners) { listeners.values.toList() }

        copied.forEach { item ->
            if (async) item.listener.runAsync { block(it) } else block(item.listener)
        }
    }

    override fun add(item: T) {
        putWithKey(System.identityHashCode(item).toString(), item, false)
    }

    override fun putWithKey(
        key: String,
        item: T,
        isInternal: Boolean,
    ) = synchronized(listeners) {
        listeners[key] = ListenerHolder(item, isInternal)
    }

    override fun removeByIdentity(item: T) = synchronized(listeners) {
        listeners.remove(System.identityHashCode(item).toString())
    }?.listener

    override fun removeByKey(key: String) = synchronized(listeners) {
        listeners.remove(key)
    }?.listener
}
