/*
 * Schedules per-channel message syncs against a limited budget of API calls. Channels become
 * MessageSync jobs in a priority queue. A single consumer thread takes the top job, skips channels
 * that already have a live sync, takes one or two permits from a semaphore sized by maxApiCalls,
 * and hands the job to a worker pool. Each worker runs the job, then disposes it, unregisters it
 * from runningSyncs and returns its permits. setMaxApiCalls must run with a positive limit before
 * anything is consumed, because the semaphore starts with zero permits. Changing the limit tears
 * down both executors and re-queues copies of the jobs that were running.
 */
package app.chat.send

import app.channel.GroupChannel
import app.chat.core.AppSession
import app.log.LogTag
import app.log.Logger
import app.util.CallbackUtils
import java.util.Collections
import java.util.concurrent.BlockingQueue
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import java.util.concurrent.PriorityBlockingQueue
import java.util.concurrent.Semaphore
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicInteger
import java.util.concurrent.atomic.AtomicReference
import kotlin.math.min

internal class MessageSyncManager(
    private val context: AppSession,
) {
    /**
     * This flag lives in the companion object, so it is shared by every MessageSyncManager
     * instance.
     */
    companion object {
        // When true, resync() stops the synchronizer instead of starting it.
        private var synchronizationPaused: Boolean = false
    }

    /**
     * Holds 0 until setMaxApiCalls or resync sets it, and stop resets it to 0.
     */
    private val maxApiCalls = AtomicInteger(0)
    /**
     * Collections.reverseOrder makes take() return the job that ranks highest in MessageSync's
     * natural ordering, and the initial capacity of 11 is not a limit because the queue grows as
     * needed.
     */
    private val pendingQueue: BlockingQueue<MessageSync> = PriorityBlockingQueue<MessageSync>(11, Collections.reverseOrder())
    private var consumerExecutor = Executors.newSingleThreadExecutor()
    /**
     * Lets runFirst interrupt the consumer while it is blocked in take or acquire.
     */
    private val consumerThread = AtomicReference<Thread?>()
    private var workerPool = Executors.newCachedThreadPool()
    /**
     * This field is replaced, not resized, whenever the limit changes, and workers keep a
     * reference to the semaphore they started with.
     */
    private var apiCallPermits = Semaphore(0)

    private val active = AtomicBoolean()
    /**
     * Keyed by channel URL. The consumer and runFirst use it so that a channel does not get two
     * concurrent syncs.
     */
    private val runningSyncs = ConcurrentHashMap<String, MessageSync>()
    private val callbacks = mutableMapOf<String, SyncCallback>()

    /**
     * Returns 1 when the channel has no chunk, when the chunk's isPrevSyncDone is set, or when the
     * chunk's endTs equals the last message's createdAt; in every other case it returns 2.
     */
    private fun requiredApiCallCount(channel: GroupChannel): Int {
        Logger.dev(LogTag.MESSAGE_SYNC, "getting required apicall for ${channel.url}")
        val chunk = channel.messageChunk
        val syncDone = chunk == null ||
            (chunk.isPrevSyncDone || chunk.endTs == channel.lastMessage?.createdAt)
        return if (syncDone) 1 else 2
    }

    interface SyncCallback {
        fun onSyncEnd(channel: GroupChannel, e: Exception?)
        fun onSyncStart(channel: GroupChannel)
    }

    /**
     * Calls setMaxApiCalls with the current limit only when the manager is marked active but its
     * consumer executor is shut down or terminated.
     */
    @Synchronized
    private fun restartIfStopped() {
        Logger.dev(
            LogTag.MESSAGE_SYNC,
            "active: ${active.get()}, enabled: ${consumerExecutor.isActive()}",
        )
        if (active.get() && !consumerExecutor.isActive()) {
            setMaxApiCalls(maxApiCalls.get())
        }
    }

    private fun startConsumer(service: ExecutorService) {
        if (!context.enabled) return
        Logger.dev(LogTag.MESSAGE_SYNC, "createConsumer. max permit : ${apiCallPermits.availablePermits()}")
        active.set(true)
        service.submit { consumerLoop(service) }
    }

    /**
     * A job taken but skipped because its channel is already syncing is dropped, not re-queued. If
     * the loop is interrupted after a take, for example while waiting for permits, a copy of the
     * job goes back into the queue. When the executor shuts down, the loop ends, and compareAndSet
     * clears consumerThread only if no newer consumer has claimed it.
     */
    private fun consumerLoop(consumer: ExecutorService) {
        consumerThread.set(Thread.currentThread())
        while (consumer.isActive()) {
            var messageSync: MessageSync? = null
            var requiredApiCall: Int
            try {
                messageSync = pendingQueue.take()
                Logger.dev(
                    LogTag.MESSAGE_SYNC,
                    "consumer take $messageSync, queueSize: ${pendingQueue.size}",
                )
                val alreadyRunning = runningSyncs[messageSync.channel.url]
                if (alreadyRunning != null && alreadyRunning.isLive) {
                    Logger.dev(LogTag.MESSAGE_SYNC, "already running : $messageSync")
                    continue
                }
                // The count is capped by the limit. A channel needing 2 calls under a limit of 1
                // is treated as needing 1.
                requiredApiCall = min(requiredApiCallCount(messageSync.channel), maxApiCalls.get())
                Logger.dev(LogTag.MESSAGE_SYNC, "requiredApiCall: $requiredApiCall")
                if (requiredApiCall == 1) {
                    apiCallPermits.acquire(requiredApiCall)
                } else if (!apiCallPermits.tryAcquire(requiredApiCall)) { // not enough api calls
                    requiredApiCall = 1
                    apiCallPermits.acquire(requiredApiCall)
                }
                Logger.dev(LogTag.MESSAGE_SYNC, "api call count acquired : $requiredApiCall")
                startWorker(messageSync, requiredApiCall)
            } catch (e: Exception) {
                if (messageSync != null) pendingQueue.offer(MessageSync.copy(messageSync))
                Logger.dev(LogTag.MESSAGE_SYNC, "consumer interrupted. messageSync: $messageSync")
            }
        }
        Logger.dev(
            LogTag.MESSAGE_SYNC,
            "consumer enabled: ${consumer.isActive()}",
        )
        consumerThread.compareAndSet(Thread.currentThread(), null)
        restartIfStopped()
    }

    private fun startWorker(
        messageSync: MessageSync,
        apiCallCount: Int,
    ) {
        Logger.dev(LogTag.MESSAGE_SYNC, "apiCallCount: $apiCallCount")
        runningSyncs[messageSync.channel.url] = messageSync
        workerPool.submit { runWorker(messageSync, apiCallCount) }
    }

    /**
     * Reading the semaphore into a local makes the finally block return the permits to the
     * semaphore read at that point, even if setMaxApiCalls swaps in a new one while the job runs.
     * onSyncEnd receives the exception from run, or null when run completed.
     */
    private fun runWorker(messageSync: MessageSync, apiCallCount: Int) {
        val permits = apiCallPermits
        var e1: Exception? = null
        Logger.dev(LogTag.MESSAGE_SYNC, "starting worker $messageSync")
        callbacks.forEach { (_, c) ->
            CallbackUtils.dispatch(c) { callback ->
                callback.onSyncStart(messageSync.channel)
            }
        }
        try {
            Logger.dev(LogTag.MESSAGE_SYNC, "start for $messageSync")
            messageSync.run(apiCallCount)
            Logger.dev(LogTag.MESSAGE_SYNC, "run done for $messageSync")
        } catch (e: Exception) {
            e1 = e
            Logger.dev(LogTag.MESSAGE_SYNC, "interrupted $messageSync")
        } finally {
            // This cleanup runs whether run succeeds or throws, so a failing sync still frees its
            // channel slot and its permits.
            messageSync.dispose()
            runningSyncs.remove(messageSync.channel.url)
            permits.release(apiCallCount)
        }
        callbacks.forEach { (_, c) ->
            CallbackUtils.dispatch(c) { callback -> callback.onSyncEnd(messageSync.channel, e1) }
        }
    }

    /**
     * Drops queued jobs for each URL and disposes any running one. Its runningSyncs entry is
     * removed by the worker's finally block, not here.
     */
    fun disposeChannels(channelUrls: Collection<String>) {
        if (channelUrls.isEmpty()) return
        Logger.dev(LogTag.MESSAGE_SYNC, "dispose ${channelUrls.size} channels")
        channelUrls.forEach {
            Logger.dev(LogTag.MESSAGE_SYNC, "dispose $it")
            pendingQueue.removeAll { pending -> pending.channel.url == it }
            runningSyncs[it]?.dispose()
        }
    }

    /**
     * Ephemeral and non-live channels are skipped. Every remaining channel is queued, at the
     * fetchCount given or 100 by default.
     */
    @Synchronized
    fun addChannels(channels: Collection<GroupChannel>, fetchCount: Int = 100) {
        if (!context.enabled) return
        if (channels.isEmpty()) return
        Logger.dev(LogTag.MESSAGE_SYNC, "add ${channels.size} channels")
        channels
            .filterNot { it.isEphemeral || !it.isLive }
            .forEach { pendingQueue.offer(MessageSync(context, it, maxLoopCount = 1 to -1, fetchCount = fetchCount)) }
        restartIfStopped()
    }

    /**
     * If the channel is already syncing, only that job's priority is raised. Otherwise a
     * prioritized job is queued, and the consumer is interrupted so it takes from the reordered
     * queue. The permit check is only a probe: permits acquired here are released at once. When
     * too few are free, the first running job the map yields is disposed and a copy of it is
     * re-queued.
     */
    @Synchronized
    fun runFirst(channel: GroupChannel) {
        if (!context.enabled) return
        if (!channel.isLive || channel.isEphemeral) return
        Logger.dev(LogTag.MESSAGE_SYNC, "runFirst : ${channel.url}")
        val alreadyRunning = runningSyncs[channel.url]
        if (alreadyRunning != null) {
            alreadyRunning.updatePriority()
            Logger.dev(LogTag.MESSAGE_SYNC, "already running : $alreadyRunning")
            return
        }
        val messageSync = MessageSync(context, channel)
        messageSync.updatePriority()
        val requiredApiCall = requiredApiCallCount(channel)
        Logger.dev(
            LogTag.MESSAGE_SYNC,
            "requiredApiCall: $requiredApiCall, available: " +
                "${apiCallPermits.availablePermits()}",
        )
        val acquired = apiCallPermits.tryAcquire(requiredApiCall)
        Logger.dev(LogTag.MESSAGE_SYNC, "acquired: $acquired")
        Logger.dev(LogTag.MESSAGE_SYNC, "offer: $messageSync")
        pendingQueue.offer(messageSync)
        consumerThread.get()?.interrupt()
        if (acquired) {
            apiCallPermits.release(requiredApiCall)
        } else {
            Logger.dev(LogTag.MESSAGE_SYNC, "not enough api call. removing other")
            runningSyncs.values.firstOrNull()?.let { oldest ->
                Logger.dev(LogTag.MESSAGE_SYNC, "force dispose : $oldest and add again")
                oldest.dispose()
                pendingQueue.offer(MessageSync.copy(oldest))
            }
        }
        restartIfStopped()
    }

    /**
     * The limit is capped at 4: a recommendation of 6 gives 4, and a recommendation of 2 gives 2.
     */
    fun resync() {
        if (!context.enabled || synchronizationPaused) stop()
        else setMaxApiCalls(minOf(context.sessionInfo.recommendedApiCalls, 4))
    }

    /**
     * Because of the getAndSet check, passing the current limit does nothing. Copies of running
     * jobs are queued before shutdownNow interrupts their workers, so those jobs run again under
     * the new pool. A limit of 0 or less stops the manager.
     */
    @Synchronized
    fun setMaxApiCalls(maxApiCall: Int) {
        if (!context.enabled) {
            stop()
            return
        }
        Logger.dev(LogTag.MESSAGE_SYNC, "start synchronizer. maxApiCall: $maxApiCall")
        if (maxApiCalls.getAndSet(maxApiCall) == maxApiCall) {
            Logger.dev(LogTag.MESSAGE_SYNC, "same number of workers")
            return
        }
        runningSyncs.values.forEach { pendingQueue.offer(MessageSync.copy(it)) }
        consumerExecutor.shutdownNow()
        workerPool.shutdownNow()
        runningSyncs.clear()
        val count = maxApiCalls.get()
        if (count <= 0) {
            stop()
            return
        }
        apiCallPermits = Semaphore(count)
        consumerExecutor = Executors.newSingleThreadExecutor()
        workerPool = Executors.newCachedThreadPool()
        startConsumer(consumerExecutor)
    }

    /**
     * Resetting maxApiCalls to 0 means the next setMaxApiCalls call with a positive limit passes
     * the same-value check and rebuilds the executors. Clearing active keeps restartIfStopped from
     * acting after the consumer exits.
     */
    fun stop() {
        Logger.dev(LogTag.MESSAGE_SYNC, "disposing message syncmanager")
        active.compareAndSet(true, false)
        maxApiCalls.set(0)
        consumerExecutor.shutdownNow()
        workerPool.shutdownNow()
        runningSyncs.clear()
        pendingQueue.clear()
    }
}
