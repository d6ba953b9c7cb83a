/*
 * SerialExecutor wraps an ExecutorService. submit records each future it hands out, and cancelAll
 * cancels every future still recorded. Both methods lock the instance, so two callers never touch
 * the list at once. Tasks run strictly one after another only when the wrapped executor has a
 * single thread, as the one from create does.
 */
package app.util

import java.util.concurrent.Callable
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import java.util.concurrent.Future

/**
 * Runs submitted tasks one after another on [executor] and keeps their futures so that they can
 * be cancelled together.
 */
class SerialExecutor(private val executor: ExecutorService) {
    private val futures = mutableListOf<Future<*>>()

    val isRunning: Boolean
        get() = !executor.isShutdown

    @Synchronized
    fun <T> submit(task: Callable<T>): Future<T> {
        // Finished futures are dropped on each submit, so the list holds only tasks that are
        // queued or running and does not grow without bound.
        futures.removeAll { it.isDone }
        return executor.submit(task).also { futures.add(it) }
    }

    @Synchronized
    fun cancelAll(mayInterrupt: Boolean) {
        futures.forEach { it.cancel(mayInterrupt) }
        // Cancelled futures are forgotten even if cancel returned false.
        futures.clear()
    }

    fun shutdown() {
        executor.shutdown()
    }

    fun shutdownNow() {
        executor.shutdownNow()
    }

    companion object {
        @JvmStatic
        fun create(): SerialExecutor = SerialExecutor(Executors.newSingleThreadExecutor())
    }
}
