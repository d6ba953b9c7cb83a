/*
 * Defines what a connection state can ask of its owner: drive the socket, switch state, run timers
 * and background work, broadcast connection events, and read network and session status.
 * ConnectionStateManager implements it and passes itself into each state hook.
 */
package connection.state

import app.error.ChatException
import app.user.event.DeliveryTracker
import app.chat.command.LoginResult
import app.connection.state.ConnectionState

internal interface ConnectionStateContext {

    val userManager: DeliveryTracker
    val timeoutMillis: Long
    val logiEventTracker: LogiEventTracker

    fun disconnectSocket()
    fun suspendSocket()

    @Throws(ChatException::class)
    fun connectSocket()

    /**
     * Returns false when no transition took place.
     */
    fun changeState(destination: ConnectionState): Boolean
    fun runOnExecutor(lambda: () -> Unit)

    fun startStateTimer(delay: Long)
    fun stopStateTimer()

    fun broadcastReconnectStarted()
    fun broadcastReconnectFailed()
    fun broadcastReconnectSucceeded()
    fun broadcastConnected()
    fun broadcastDisconnected()

    fun isNetworkConnected(): Boolean
    fun isSessionValid(): Boolean

    fun handleLogiSuccess(command: LoginResult.LoginSuccess)
}
