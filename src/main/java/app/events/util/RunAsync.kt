package app.events.util

import app.util.CallbackUtils

/**
 * Hands this listener to [block] on the callback thread instead of the caller's.
 */
internal fun <T> T.runAsync(block: (T) -> Unit) {
    // block receives the receiver itself as its argument.
    CallbackUtils.dispatch(this, block)
}
