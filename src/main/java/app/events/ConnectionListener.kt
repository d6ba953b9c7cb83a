/*
 * Receives notice when network connectivity is gained or lost.
 */
package app.events

internal interface ConnectionListener {
    fun onDisconnected()
    fun onConnected()
}
