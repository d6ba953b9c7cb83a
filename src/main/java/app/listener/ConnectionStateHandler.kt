package app.listener

import app.error.ChatException

/**
 * The handler which handles basic callbacks including `Connected`, `Disconnected`, or `ReconnectFailed`.
 */
interface ConnectionStateHandler {
    /**
     * Occurs when current user connected.
     */
    fun onConnected()

    /**
     * Occurs when current user disconnected.
     */
    fun onDisconnected()

    /**
     * Occurs when current user failed to reconnect.
     */
    fun onReconnectFailed(e: ChatException)
}
