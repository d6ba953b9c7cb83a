/*
 * Schedules one action on a pool of two daemon threads shared by every instance, either once after
 * a delay or at a fixed rate. The current run is tracked in a single future. start and
 * startRepeating do nothing while that future is pending, so restart must stop first.
 */
package app.util

import java.util.concurrent.Executors
import java.util.concurrent.ScheduledExecutorService
import java.util.concurrent.ScheduledFuture
import java.util.concurrent.TimeUnit

/**
 * Runs [action] with [tag] after [initialDelay] ms, then, when [repeating], every [interval] ms
 * until stopped.
 */
class DelayedTask(
    private val initialDelay: Long,
    private val interval: Long,
    private val repeating: Boolean,
    private val action: (Any?) -> Unit,
    private val tag: Any? = null
) {
    /**
     * The delay serves as both the initial delay and the interval, and the task does not repeat.
     */
    constructor(delay: Long, action: (Any?) -> Unit) : this(delay, delay, false, action)

    constructor(interval: Long, repeating: Boolean, action: (Any?) -> Unit, tag: Any?) :
        this(interval, interval, repeating, action, tag)

    private var future: ScheduledFuture<*>? = null

    val isRunning: Boolean
        /**
         * False when nothing is scheduled and when the run has finished or been cancelled.
         */
        @Synchronized get() = future?.isDone == false

    @Synchronized
    fun start() {
        if (repeating) startRepeating() else schedule(false)
    }

    @Synchronized
    fun startRepeating() {
        schedule(true)
    }

    /**
     * Stops the pending run and starts over from the initial delay.
     */
    @Synchronized
    fun restart() {
        // stop clears the future first, so the isRunning check in start does not skip the new run.
        stop()
        start()
    }

    @Synchronized
    fun stop(mayInterrupt: Boolean = false) {
        // By default a run already in progress is allowed to finish.
        future?.cancel(mayInterrupt)
        future = null
    }

    private fun schedule(repeat: Boolean) {
        if (isRunning) return
        val task = Runnable { action(tag) }
        future = if (repeat) {
            // A zero or negative interval becomes 1 ms, because scheduleAtFixedRate rejects a
            // period that is not positive.
            scheduler.scheduleAtFixedRate(task, initialDelay, interval.coerceAtLeast(1L), TimeUnit.MILLISECONDS)
        } else {
            scheduler.schedule(task, initialDelay, TimeUnit.MILLISECONDS)
        }
    }

    companion object {
        private val scheduler: ScheduledExecutorService = Executors.newScheduledThreadPool(2) { r ->
            Thread(r, "delayed-task").apply { isDaemon = true }
        }
    }
}
