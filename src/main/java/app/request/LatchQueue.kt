/*
 * Holds calling threads on one-shot latches and frees them all when the queue is paused or
 * releaseWaiters runs, or frees each one after its timeout.
 */
package app.request

import app.chat.core.AppSession
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit

internal class LatchQueue(private val context: AppSession) {
    /**
     * Guarded by its own lock, separate from the instance lock that the paused setter takes.
     */
    private val pendingLatches: MutableList<CountDownLatch> = ArrayList()

    var paused: Boolean = false
        @Synchronized
        set(paused) {
            // Setting true wakes every waiter; setting false wakes none.
            if (paused) {
                releaseWaiters()
            }

            field = paused
        }

    // Blocks until released or until the sum of both timeouts has passed.
    fun waitIfPaused(shouldWait: Boolean) {
        if (!shouldWait) return

        // A paused queue never blocks, so only callers that ask to wait on an unpaused queue do;
        // timeouts of 10 and 20 give a 30-second limit.
        if (paused) return

        val latch = CountDownLatch(1)
        synchronized(pendingLatches) {
            pendingLatches.add(latch)
        }
        latch.await(
            (context.tagManager.connectionTimeout + context.tagManager.responseTimeout).toLong(),
            TimeUnit.SECONDS
        )
    }

    fun releaseWaiters() {
        var latchList: List<CountDownLatch>? = null
        synchronized(pendingLatches) {
            // The list is copied and cleared under the lock, and the latches are counted down
            // outside it.
            latchList = pendingLatches.toList()
            pendingLatches.clear()
        }

        latchList?.forEach {
            it.countDown()
        }
    }
}
