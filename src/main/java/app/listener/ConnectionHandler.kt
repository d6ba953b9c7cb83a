package app.listener

import app.error.ChatException

/**
 * The handler designed to inform connection state.
 */
abstract class ConnectionHandler  {
    abstract fun onConnected()
    /**
     * Required, unlike the failure and disconnect callbacks, which default to no-ops.
     */
    abstract fun onReconnected(marker: ListenerMarker)
    open fun onReconnectFailed(sendbirdException: ChatException) = Unit
    open fun onDisconnected() = Unit
}
