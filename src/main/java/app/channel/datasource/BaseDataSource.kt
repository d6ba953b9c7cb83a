/*
 * Runs database jobs against a nullable DAO and returns a caller-supplied fallback when a job
 * cannot run or yields null. addDbJob runs a job only when session caching is enabled, a
 * subscription exists and the database is open, while addDbJobForced needs only an open database.
 * With flag true a job goes to a single-thread executor and the caller blocks for it. Any
 * exception inside a job turns caching off and starts clearing cached data.
 */
package app.channel.datasource

import android.util.Log
import app.chat.core.AppSession
import app.core.ChatClient
import app.error.ChatException
import app.log.Logger
import app.poll.source.dao.Clearable
import java.util.concurrent.Callable
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

internal abstract class BaseDataSource<Dao : Clearable>(open val cacheContext: AppSession, open val database: DatabaseManager) {

    /**
     * One worker thread, so jobs submitted with flag true run one at a time in submission order.
     */
    private val executor: ExecutorService = Executors.newSingleThreadExecutor()

    abstract val dao: Dao?

    protected fun interface DbJob<in Dao, out R> {
        fun execute(dao: Dao): R?
    }

    /**
     * Always passes flag false, so the job runs on the caller's thread.
     */
    protected fun <T> addDbJob(o: T, job: DbJob<Dao, T?>): T {
        return addDbJobInternal(o, false, job)
    }

    private fun <T> addDbJobInternal(o: T, flag: Boolean, job: DbJob<Dao, T?>): T {
        Logger.dev("BaseDataSource::addDbJob(). useCaching: " + cacheContext.enabled + ", currentUser: " + cacheContext.subscription + ", db opened: " + database.isOpened)

        var result = o
        if (cacheContext.enabled && !cacheContext.hasNoSubscription() && database.isOpened) {
            if (flag) {
                try {
                    // If submitting or waiting fails, the warning is logged and the job then runs
                    // below on the caller's thread instead.
                    return executor.submit(Callable { runDbJob(job, result) }).get()
                } catch (e: Throwable) {
                    Logger.warn(e)
                }

            }

            result = runDbJob(job, result)
        }

        return result
    }

    @Synchronized
    private fun disableCaching(e: Throwable) {
        Logger.warn("++ Changing to useLocalCache=false mode from exception:\n" + Log.getStackTraceString(e))
        // Cached data is cleared only when trySetEnabled returns true, and the method is
        // synchronized so concurrent failures do not run this block at the same time.
        if (cacheContext.trySetEnabled(false)) {
            Logger.dev("clearing cached data")
            ChatClient.clearCachedData(cacheContext.context) { this.logCacheCleared(it) }
        }
    }

    private fun logCacheCleared(e: ChatException?) {
        Logger.dev("++ clearing cached data finished. e : " + Log.getStackTraceString(e))
    }

    /**
     * Keeps o when the DAO is null or the job returns null, so a job with fallback 0 that returns
     * null yields 0; a thrown exception also yields o after caching is disabled.
     */
    private fun <T> runDbJob(job: DbJob<Dao, T?>, o: T): T {
        var result = o

        try {
            val dao = dao
            if (dao != null) {
                val jobResult = job.execute(dao)
                if (jobResult != null) {
                    result = jobResult
                }
            }
        } catch (e: Throwable) {
            this.disableCaching(e)
        }

        return result
    }

    protected fun <T> addDbJobForced(o: T, flag: Boolean, job: DbJob<Dao, T?>): T {
        Logger.dev("BaseDataSource::addDbJobForced(). db opened: " + database.isOpened)

        if (!database.isOpened) {
            return o
        } else {
            if (flag) {
                try {
                    return executor.submit(Callable { runDbJob(job, o) }).get()
                } catch (e: Throwable) {
                    Logger.warn(e)
                }

            }

            return runDbJob(job, o)
        }
    }
}
