package app.events.util

import java.util.concurrent.Executors
import java.util.concurrent.ScheduledFuture
import java.util.concurrent.TimeUnit

/**
 * One worker thread for both immediate and delayed tasks; cancelScheduled() drops the delayed ones
 * that have not run yet.
 */
internal class ScheduledExecutor {
    /**
     * A single daemon thread runs tasks one at a time and never keeps the JVM from exiting.
     */
    private val executor = Executors.newSingleThreadScheduledExecutor { r ->
        Thread(r, "scheduled-executor").apply { isDaemon = true }
    }
    private val scheduled = mutableListOf<ScheduledFuture<*>>()

    fun execute(task: () -> Unit) {
        executor.execute(task)
    }

    @Synchronized
    fun schedule(task: () -> Unit, delay: Long, unit: TimeUnit) {
        // Finished futures are pruned here, so the list does not grow with every scheduled task.
        scheduled.removeAll { it.isDone }
        scheduled.add(executor.schedule(task, delay, unit))
    }

    @Synchronized
    fun cancelScheduled() {
        // cancel(false) lets a task that is already running finish; tasks passed to execute are
        // not tracked and are never cancelled here.
        scheduled.forEach { it.cancel(false) }
        scheduled.clear()
    }
}
