/*
 * Subclasses supply call() and deliver(). Running the callable property runs call(), wraps any
 * non-ChatException in a ChatException with a fixed code, hands the result or error to deliver
 * through CallbackUtils.dispatch, and then returns the result.
 */
package app.util

import app.error.ChatException
import java.util.concurrent.Callable

internal abstract class ResultCallable<T> : Callable<T> {

    abstract fun deliver(data: T?, e: ChatException?)

    // Runs call() and hands its result or error to deliver() through CallbackUtils.dispatch
    val callable: Callable<T> = Callable {
        var result: T? = null
        var error: ChatException? = null
        try {
            result = this.call()
        } catch (e: ChatException) {
            error = e
        } catch (e: Exception) {
            error = ChatException(e, 800220)
        }

        // The error is not rethrown; after a failure, callers of callable get null back instead.
        CallbackUtils.dispatch(this) { deliver(result, error) }
        @Suppress("UNCHECKED_CAST")
        result as T
    }
}
