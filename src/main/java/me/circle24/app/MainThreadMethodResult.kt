/*
 * Wraps a Flutter MethodChannel.Result and posts every success, error or notImplemented reply to
 * the main looper, so the wrapped result is answered on the main thread whichever thread replies.
 * Replies run in the order they are posted.
 */
package me.circle24.app

import android.os.Handler
import android.os.Looper
import io.flutter.plugin.common.MethodChannel

class MainThreadMethodResult(methodResult: MethodChannel.Result) : MethodChannel.Result {
    private val delegate = methodResult
    /**
     * Bound to the main looper when the wrapper is constructed, so the wrapper can be created on
     * any thread.
     */
    private val mainHandler = Handler(Looper.getMainLooper())

    override fun success(result: Any?) {
        mainHandler.post {
            postSuccess(result)
        }
    }

    override fun error(errorCode: String, errorMessage: String?, errorDetails: Any?) {
        mainHandler.post {
            postError(errorCode, errorMessage, errorDetails)
        }
    }

    override fun notImplemented() {
        mainHandler.post {
            postNotImplemented()
        }
    }

    private fun postError(errorCode: String, errorMessage: String?, errorDetails: Any?) {
        delegate.error(errorCode, errorMessage, errorDetails)
    }

    private fun postNotImplemented() {
        delegate.notImplemented()
    }

    private fun postSuccess(result: Any?) {
        delegate.success(result)
    }

}
