/*
 * Fetches group channel change logs on one worker thread and passes each page to a
 * GroupChannelListener. If the stored token is empty, the first page is loaded by the stored
 * expiry timestamp; after that, pages are loaded by token while the server reports more pages and
 * no error. For every page, the task waits on a CountDownLatch until the async client callback has
 * filled the atomic holders and lists. An error with code 400111 purges the storage and queues a
 * new attempt, up to a limit. The companion functions copy one page's result into those same
 * holders and release the latch.
 */
package app.broadcast.dispatch

import app.channel.GroupChannel
import app.core.ChatClient
import app.error.ChatException
import app.listener.GroupChannelListener
import app.log.Logger
import app.params.GroupChannelChangeLogsParams
import app.storage.StorageSettings
import app.util.JobScheduler
import app.util.SerialExecutor
import java.util.concurrent.Callable
import java.util.concurrent.CountDownLatch
import java.util.concurrent.Executors
import java.util.concurrent.Future
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicReference

class ChangeLogSyncer(
    private val params: GroupChannelChangeLogsParams
) {
    /**
     * Tasks run one after another on a single thread, so retryCount is only read and written by
     * one queued task at a time.
     */
    private val executor: SerialExecutor = SerialExecutor(Executors.newSingleThreadExecutor())
    /**
     * Counts attempts queued after error 400111. It is reset to 0 when the limit is hit and again
     * when a task reaches its end.
     */
    private var retryCount = 0

    fun dispose() {
        Logger.dev("dispose")
        executor.shutdown()
    }

    fun fetchChangeLogs(
        source: StorageSettings,
        handler: GroupChannelListener
    ): Future<String?> {
        // Once the executor has stopped, for example after dispose, no work is queued and an
        // already completed future is returned.
        if (!executor.isRunning) {
            return JobScheduler.completedFuture<String?>()
        }
        return executor.submit(Callable {
            // The first error sets this to 1 and the second to 2. The third error sets it to 3, so
            // the attempt after that reports the error and queues nothing more.
            if (retryCount >= 3) {
                Logger.dev("exceeded max retry count")
                handler.onError(ChatException("Invalid token error exceeded max retry count", 400111))
                retryCount = 0
                return@Callable null
            }
            // The stored name is used as the change-log token. The timestamp path is taken only
            // when it is null or empty.
            val token = source.name
            val channelList = mutableListOf<GroupChannel>()
            val deletedList = mutableListOf<String>()

            // Atomics are used because the client callback may write these from another thread
            // while this thread reads them after await.
            val errorRef = AtomicReference<ChatException?>()
            val hasMoreRef = AtomicBoolean(true)
            val tokenRef = AtomicReference<String?>(token)
            try {
                Logger.dev("++ changeLogs token=$token")
                if (token.isNullOrEmpty()) {
                    val timestampExpires = source.expiryMillis

                    Logger.dev("++ changeLogs default timestamp=$timestampExpires")
                    // With no token and no positive expiry, nothing is fetched and the null or
                    // empty token is returned. The page loop is skipped too, because the early
                    // return leaves the task.
                    if (timestampExpires <= 0) {
                        return@Callable tokenRef.get()
                    }
                    val lock = CountDownLatch(1)

                    ChatClient.loadMessagesByTimestamp(
                        timestampExpires,
                        params,
                        { updated, deleted, hasMore, response, error ->
                            try {
                                if (error != null) {
                                    errorRef.set(error)
                                    return@loadMessagesByTimestamp
                                }
                                tokenRef.set(response)
                                hasMoreRef.set(hasMore)
                                updated?.let { channelList.addAll(it) }
                                deleted?.let { deletedList.addAll(it) }
                            }
                            finally {
                                // The latch is counted down in finally, so the waiting task is
                                // released even when an error is reported or the copying throws.
                                lock.countDown()
                            }
                        })
                    lock.await()
                    // A callback error is rethrown here and reaches the catch below, which reports
                    // it through onError.
                    errorRef.get()?.let { throw it }
                    handler.onChannelsChanged(channelList, deletedList, tokenRef.get(), hasMoreRef.get())
                }

                // When a token was already stored, hasMoreRef is still true, so at least one page
                // is loaded by that token.
                var hasMoreResult = hasMoreRef.get()
                var errorResult = errorRef.get()
                while (hasMoreResult && errorResult == null) {
                    // The lists are cleared so that each onChannelsChanged call receives only the
                    // current page's channels.
                    channelList.clear()
                    deletedList.clear()
                    val lockMore = CountDownLatch(1)

                    val changeLogCallback = ChangeLogCallback(
                        errorRef,
                        tokenRef,
                        hasMoreRef,
                        lockMore,
                        channelList,
                        deletedList
                    )
                    ChatClient.loadMessagesByChannel(
                        tokenRef.get(),
                        params,
                        changeLogCallback
                    )
                    lockMore.await()
                    errorResult = errorRef.get()
                    if (errorResult == null) {
                        handler.onChannelsChanged(
                            channelList,
                            deletedList,
                            tokenRef.get(),
                            hasMoreRef.get()
                        )
                        hasMoreResult = hasMoreRef.get()
                    } else {
                        Logger.dev("channel changelog api error with token: $errorResult")
                        // For this code the storage is purged, the count is raised, and a new
                        // fetch is queued. That fetch runs after this task returns null, and its
                        // future is not kept.
                        if (errorResult.errorCode == 400111) {
                            source.purge()
                            retryCount++
                            fetchChangeLogs(source, handler)
                            return@Callable null
                        }
                        else {
                            throw errorResult
                        }
                    }
                }
            }
            catch (e: Exception) {
                // Any other error, including one rethrown from a callback, ends the fetch with
                // onError. The token held so far is still returned below.
                Logger.warn(e)
                handler.onError(ChatException(e))
            }
            Logger.dev("retryCount: $retryCount")
            // The count is reset both after success and after a non-400111 failure, so only
            // consecutive 400111 retries count toward the limit.
            retryCount = 0

            return@Callable tokenRef.get()
        })
    }

    companion object {
        /**
         * This is the public entry that forwards one page's callback values to the private handler
         * unchanged.
         */
        fun forwardMoreResult(
            error: AtomicReference<ChatException?>,
            token: AtomicReference<String?>,
            hasMore: AtomicBoolean,
            lock: CountDownLatch,
            updated: MutableList<GroupChannel>,
            deleted: MutableList<String>,
            aUpdated: MutableList<GroupChannel>?,
            aDeleted: MutableList<String>?,
            aHasMore: Boolean,
            aToken: String?,
            aError: ChatException?
        ) {
            onMorePageResult(
                error, token, hasMore, lock, updated, deleted, aUpdated, aDeleted, aHasMore, aToken, aError
            )
        }

        private fun onMorePageResult(
            error: AtomicReference<ChatException?>,
            token: AtomicReference<String?>,
            hasMore: AtomicBoolean,
            lock: CountDownLatch,
            updated: MutableList<GroupChannel>,
            deleted: MutableList<String>,
            aUpdated: MutableList<GroupChannel>?,
            aDeleted: MutableList<String>?,
            aHasMore: Boolean,
            aToken: String?,
            aError: ChatException?
        ) {
            try {
                // On error, only the error holder is set, and the token, hasMore flag and lists
                // keep their earlier values. The latch is still released by the finally block.
                if (aError != null) {
                    error.set(aError)
                    return
                }
                token.set(aToken)
                hasMore.set(aHasMore)
                aUpdated?.let { updated.addAll(it) }
                aDeleted?.let { deleted.addAll(it) }
            }
            finally {
                lock.countDown()
            }
        }
    }
}
