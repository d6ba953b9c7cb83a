package app.util

import java.util.concurrent.CompletableFuture
import java.util.concurrent.Future

/**
 * Runs jobs on [executor]; each job hands its result to its own deliver().
 */
internal class JobScheduler(private val executor: SerialExecutor) {
    /**
     * The future is also tracked by the executor, so shutdown(true) can cancel it.
     */
    fun <T> schedule(job: ResultCallable<T>): Future<T> = executor.submit(job.callable)

    /**
     * Stops taking jobs; with [mayInterrupt] the running and queued ones are dropped too.
     */
    fun shutdown(mayInterrupt: Boolean) {
        // Tracked futures are cancelled before shutdownNow, since queued tasks it drops would
        // otherwise leave their futures never done and block anyone waiting on them.
        if (mayInterrupt) {
            executor.cancelAll(true)
            executor.shutdownNow()
        } else {
            // Queued jobs still run to the end; only new submissions are refused.
            executor.shutdown()
        }
    }

    companion object {
        /**
         * A future that is already done, with a null result.
         */
        @JvmStatic
        fun <T> completedFuture(): Future<T?> = CompletableFuture.completedFuture(null)
    }
}
