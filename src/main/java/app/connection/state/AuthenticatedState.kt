/*
 * Runs while a login is in effect. On creation it passes the login result to the context and
 * suspends the socket, then maps each later event to the next state. Session errors, network loss,
 * backgrounding and socket failure or close lead to DisconnectedState, while disconnect and token
 * revocation lead to LogoutState. Any non-null ReconnectBypass handed to DisconnectedState makes
 * it move straight on to ReconnectingState.
 */
package app.connection.state

import app.chat.command.LoginResult
import app.error.ChatException
import app.listener.ReconnectListener
import app.listener.UserHandler
import connection.state.CloseReason
import connection.state.ConnectionStateContext
import net.ellanor.bypass.ReconnectBypass

internal class AuthenticatedState constructor(
        val logiEventCommand: LoginResult.LoginSuccess
) : ConnectionState {

    override fun onCreate(context: ConnectionStateContext) {
        super.onCreate(context)
        context.handleLogiSuccess(logiEventCommand)
        context.suspendSocket()
    }

    override fun reconnect(context: ConnectionStateContext) {
        super.reconnect(context)
        // The bypass is non-null, so the new DisconnectedState drops the socket and then enters
        // ReconnectingState at once.
        context.changeState(DisconnectedState(ReconnectBypass(false)))
    }

    override fun connect(context: ConnectionStateContext, listener: UserHandler?) {
        super.connect(context, listener)
        context.runOnExecutor {
            // Already logged in, so connect completes with the stored user and no error, run on
            // the executor.
            listener?.onResult(context.userManager.user, null)
        }
    }

    override fun disconnect(context: ConnectionStateContext, listener: ReconnectListener?) {
        super.disconnect(context, listener)
        // The state is switched before the listener is queued on the executor.
        context.changeState(LogoutState(CloseReason.NORMAL))
        context.runOnExecutor {
            listener?.onReconnected()
        }
    }

    override fun onSessionError(context: ConnectionStateContext, e: ChatException) {
        super.onSessionError(context, e)
        context.changeState(DisconnectedState(cause = e))
    }

    override fun onSessionTokenRevoked(context: ConnectionStateContext) {
        super.onSessionTokenRevoked(context)
        context.changeState(LogoutState(CloseReason.SESSION_TOKEN_REVOKED))
    }

    override fun onNetworkDisconnected(context: ConnectionStateContext) {
        super.onNetworkDisconnected(context)
        // There is no bypass here, so DisconnectedState only drops the socket and waits for the
        // network, foreground, reconnect or connect.
        context.changeState(DisconnectedState())
    }

    override fun onWebSocketFailed(context: ConnectionStateContext, e: ChatException) {
        super.onWebSocketFailed(context, e)
        // Both socket failure and socket close take the reconnect path through a non-null bypass.
        context.changeState(DisconnectedState(ReconnectBypass(true)))
    }

    override fun onWebSocketClosed(context: ConnectionStateContext) {
        super.onWebSocketClosed(context)
        context.changeState(DisconnectedState(ReconnectBypass(true)))
    }

    override fun onEnterBackground(context: ConnectionStateContext) {
        super.onEnterBackground(context)
        context.changeState(DisconnectedState())
    }

    override fun onEnterForeground(context: ConnectionStateContext) {
        super.onEnterForeground(context)
        context.suspendSocket()
    }

    override fun toString(): String =
            "${stateName}(userId=${logiEventCommand.crypto.userId})"
}
