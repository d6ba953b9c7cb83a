/*
 * Ends a session: it drops the socket, broadcasts disconnected and then returns to IdleState
 * straight away, with reason recording why.
 */
package app.connection.state

import connection.state.CloseReason
import connection.state.ConnectionStateContext

internal data class LogoutState constructor(
        val reason: CloseReason
) : ConnectionState {

    override fun onCreate(context: ConnectionStateContext) {
        super.onCreate(context)
        context.disconnectSocket()
        context.broadcastDisconnected()
        context.changeState(IdleState)
    }
}
