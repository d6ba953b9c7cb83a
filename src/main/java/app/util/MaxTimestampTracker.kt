package app.util

import java.util.concurrent.atomic.AtomicLong

/**
 * Holds the greatest timestamp offered so far.
 */
class MaxTimestampTracker(initial: Long) {
    private val value = AtomicLong(initial)

    fun get(): Long = value.get()

    /**
     * Keeps [timestamp] if it is greater than the held one; true when it was kept.
     */
    fun update(timestamp: Long): Boolean {
        // If another thread changes the value between get and compareAndSet, the set fails and the
        // loop reads again.
        while (true) {
            val current = value.get()
            // An equal timestamp is not greater, so it returns false and leaves the value
            // unchanged.
            if (timestamp <= current) return false
            if (value.compareAndSet(current, timestamp)) return true
        }
    }

    override fun toString(): String = value.get().toString()
}
