package app.command

import app.chat.send.isActive
import app.log.Logger
import d.m.a.v.w.inbound.Command
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CountDownLatch
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import java.util.concurrent.TimeUnit

/**
 * Internal event dispatcher.
 */
internal class EventDispatcher {
    /**
     * One single-thread executor per listener, so each listener gets its commands in order and a
     * slow listener never blocks another.
     */
    private val executors = ConcurrentHashMap<EventListener, ExecutorService>()

    /**
     * Broadcasts [Command] to all registered [EventListener]s and waits until all [EventListener]s finish
     *  processing a [Command]
     *
     * @param command [Command] to be broadcast.
     * @param excluded [EventListener] that doesn't receive the [Command].
     * @param awaitResponses Whether to wait until every [EventListener] has finished processing.
     * @param timeoutMillis How long to wait before giving up waiting for the [EventListener]s to finish processing.
     * @return true if the wait completed before the timeout; false if it timed out or was interrupted.
     */
    fun broadcastAndAwait(
        command: Command,
        excluded: EventListener? = null,
        awaitResponses: Boolean = false,
        timeoutMillis: Long = TimeUnit.SECONDS.toMillis(10L)
    ): Boolean {
        // Targets are copied under the lock, so listeners are called outside it and a register or
        // unregister during a broadcast does not affect this one.
        return mutableMapOf<EventListener, ExecutorService>().also {
            synchronized(executors) {
                executors.forEach { entry ->
                    if (entry.key !== excluded) {
                        it[entry.key] = entry.value
                    }
                }
            }
        }.let { targets ->
            CountDownLatch(if (awaitResponses) targets.size else 0).apply {
                // Every target counts down once, either through its callback or right away when
                // its executor is no longer active, so the latch can reach zero.
                targets.forEach { entry ->
                    if (entry.value.isActive()) {
                        entry.value.execute {
                            dispatchWithLatch(entry, command, this)
                        }
                    } else {
                        this.countDown()
                    }
                }
            }.run {
                try {
                    // With awaitResponses false the count is zero and this returns true at once; a
                    // listener that never calls its callback makes the wait run to the full
                    // timeout.
                    this.await(timeoutMillis, TimeUnit.MILLISECONDS)
                } catch (e: InterruptedException) {
                    Logger.dev(e)
                    // Interruption is reported as a failed wait, the same as a timeout.
                    false
                }
            }
        }
    }

    /**
     * Dispatches [Command] to designated [EventListener].
     *
     * @param entry A Map.Entry instance consisting of [EventListener] and [ExecutorService].
     * @param command to be broadcast.
     * @param latch CountDownLatch that set countDown() when [EventListener.onCommand] is complete.
     */
    private fun dispatchWithLatch(
        entry: Map.Entry<EventListener, ExecutorService>,
        command: Command,
        latch: CountDownLatch
    ) {
        // The latch is released only when the listener calls back, which may come later from
        // another thread.
        entry.key.onCommand(command) {
            latch.countDown()
        }
    }

    /**
     * Register an [EventListener].
     *
     * @param eventListener [EventListener] to register
     */
    fun register(eventListener: EventListener) {
        // Re-registering the same listener is a no-op and keeps its existing executor.
        if (executors.containsKey(eventListener)) {
            return
        }

        synchronized(executors) {
            executors[eventListener] = Executors.newSingleThreadExecutor()
        }
    }

    /**
     * Unregister an [EventListener].
     *
     * @param eventListener [EventListener] to unregister
     */
    fun unregister(eventListener: EventListener) {
        synchronized(executors) {
            // The executor is shut down, not stopped, so commands already queued for this listener
            // still run.
            executors.remove(eventListener)?.apply {
                if (!isShutdown) {
                    shutdown()
                }
            }
        }
    }
}
