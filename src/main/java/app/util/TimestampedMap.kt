package app.util

/**
 * A map whose every write and removal carries a timestamp: a change older than the one a key
 * already holds is ignored, so updates arriving out of order cannot roll a key back. A removal
 * is remembered by its timestamp, so an older write cannot bring the key back.
 */
class TimestampedMap<K, V> {
    /**
     * A null value marks a removal and keeps the key's timestamp.
     */
    private class Entry<V>(val value: V?, val timestamp: Long)

    private val entries = HashMap<K, Entry<V>>()

    @Synchronized
    fun putAll(map: Map<K, V>, timestamp: Long) {
        /**
         * All entries of one call share the same timestamp.
         */
        map.forEach { (key, value) -> apply(key, Entry(value, timestamp)) }
    }

    @Synchronized
    fun removeAll(keys: Collection<K>, timestamp: Long) {
        keys.forEach { apply(it, Entry(null, timestamp)) }
    }

    private fun apply(key: K, entry: Entry<V>) {
        val current = entries[key]
        // With an equal timestamp the later call wins, so a put and a remove at the same time
        // leave the key removed if the remove came second.
        if (current == null || current.timestamp <= entry.timestamp) entries[key] = entry
    }

    /** The present keys and values, as a copy. */
    @Synchronized
    fun snapshot(): Map<K, V> {
        val result = LinkedHashMap<K, V>()
        // Removal markers are skipped, so removed keys are absent from the copy.
        entries.forEach { (key, entry) -> entry.value?.let { result[key] = it } }
        return result
    }

    /** The newest timestamp of any write or removal; 0 when there was none. */
    @Synchronized
    fun latestTimestamp(): Long = entries.values.maxOfOrNull { it.timestamp } ?: 0L

    @Synchronized
    override fun toString(): String = "TimestampedMap(${snapshot()}, latest=${latestTimestamp()})"
}
