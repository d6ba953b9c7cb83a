package app.util

import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit

/**
 * A one-shot latch whose await() gives up after the timeout with a [WaitTimeoutException].
 */
class BlockingLatch(private val timeout: Long, private val unit: TimeUnit) {
    private val latch = CountDownLatch(1)

    fun release() {
        // Only the first call has an effect; the latch cannot be reset.
        latch.countDown()
    }

    @Throws(WaitTimeoutException::class, InterruptedException::class)
    fun await() {
        // A release() that came before await() lets it return at once; otherwise await returns
        // false on timeout.
        if (!latch.await(timeout, unit)) {
            throw WaitTimeoutException("Timed out after $timeout $unit")
        }
    }
}

class WaitTimeoutException(message: String) : Exception(message)
