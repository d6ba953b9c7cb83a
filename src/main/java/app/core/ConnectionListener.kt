package app.core

/**
 * The state of the connection to the chat server as the SDK reports it.
 */
enum class ConnectionListener {
    /**
     * CONNECTING covers both the first connect and a reconnect.
     */
    CONNECTING,
    OPEN,
    CLOSED
}
