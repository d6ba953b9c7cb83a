/*
 * Wraps each of three listener types in a new object whose every callback goes through
 * CallbackUtils.dispatch instead of being called directly. Dispatch receives the wrapped handler,
 * and the lambda calls the same method on the handler passed to it, with the arguments unchanged.
 */
package app.util

import app.emoji.FileMessage
import app.error.ChatException
import app.listener.NamedEventHandler
import app.listener.PeriodicEventHandler
import app.listener.SessionEventHandler

@Suppress("FunctionName")
fun SessionEventHandler.wrapWithCallback(): SessionEventHandler {
    return object : SessionEventHandler {
        override fun onEvent(message: FileMessage?, e: ChatException?) {
            // this@wrapWithCallback is the original handler, not this anonymous object; passing
            // plain this would make the wrapper call itself again.
            CallbackUtils.dispatch(this@wrapWithCallback) { it.onEvent(message, e) }
        }
    }
}

@Suppress("FunctionName")
fun PeriodicEventHandler.wrapEventListener(): PeriodicEventHandler {
    return object : PeriodicEventHandler {
        override fun onTick(progress: Int, type: Int, requestId: Int) {
            CallbackUtils.dispatch(this@wrapEventListener) { it.onTick(progress, type, requestId) }
        }

        override fun onEvent(msg: FileMessage?, e: ChatException?) {
            CallbackUtils.dispatch(this@wrapEventListener) { it.onEvent(msg, e) }
        }

    }
}

@Suppress("FunctionName")
fun NamedEventHandler.wrapProgressListener(): NamedEventHandler {
    return object : NamedEventHandler {
        override fun onNamedEvent(eventType: String, progress: Int, type: Int, requestId: Int) {
            CallbackUtils.dispatch(this@wrapProgressListener) { it.onNamedEvent(eventType, progress, type, requestId) }
        }

        override fun onEvent(msg: FileMessage?, e: ChatException?) {
            CallbackUtils.dispatch(this@wrapProgressListener) { it.onEvent(msg, e) }
        }
    }
}
