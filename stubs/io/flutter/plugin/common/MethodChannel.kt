// Stand-in for Flutter's host side (io.flutter.plugin.common), which is not served here: a channel
// that keeps the handler registered on it and lets the host deliver a method call to it.
package io.flutter.plugin.common

class MethodChannel {
    private var handler: MethodCallHandler? = null

    fun setMethodCallHandler(handler: MethodCallHandler?) {
        this.handler = handler
    }

    /** Host side: hands [call] to the registered handler, which answers through [result]. */
    fun deliver(call: MethodCall, result: Result) {
        handler?.onMethodCall(call, result) ?: result.notImplemented()
    }

    interface Result {
        fun success(result: Any?)

        fun error(errorCode: String, errorMessage: String?, errorDetails: Any?)

        fun notImplemented()
    }

    fun interface MethodCallHandler {
        fun onMethodCall(call: MethodCall, result: Result)
    }
}
