/*
 * Holds the state with the socket dropped, since onCreate always disconnects it first. When a
 * ReconnectBypass is given, it moves on at once to a ReconnectingState built from the bypass's two
 * flags. Without one it waits until network recovery, foreground, reconnect or connect moves it
 * on, and disconnect ends in LogoutState. cause keeps the error that led here, if any.
 */
package app.connection.state

import app.error.ChatException
import app.listener.ReconnectListener
import app.listener.UserHandler
import connection.state.CloseReason
import connection.state.ConnectionStateContext
import net.ellanor.bypass.ReconnectBypass

internal data class DisconnectedState constructor(
        private val reconnectBypass: ReconnectBypass? = null,
        val cause: ChatException? = null
) : ConnectionState {

    override fun onCreate(context: ConnectionStateContext) {
        super.onCreate(context)
        context.disconnectSocket()

        reconnectBypass?.let {
            context.changeState(ReconnectingState(
                    it.getLazyCallNotAllowed(), it.getCallReconnectionStated()))
        }
    }

    override fun reconnect(context: ConnectionStateContext) {
        super.reconnect(context)
        context.changeState(ReconnectingState(false))
    }

    override fun connect(context: ConnectionStateContext, listener: UserHandler?) {
        super.connect(context, listener)
        // Passing true means a reconnect or foreground event during this connect is flagged as a
        // reconnect.
        context.changeState(ConnectingState(listener, true))
    }

    override fun onNetworkConnected(context: ConnectionStateContext, networkConnected: Boolean) {
        super.onNetworkConnected(context, networkConnected)
        // Both the event's flag and the context's own network check must be true.
        if (networkConnected && context.isNetworkConnected()) {
            context.changeState(ReconnectingState(true))
        }
    }

    override fun onEnterForeground(context: ConnectionStateContext) {
        super.onEnterForeground(context)
        context.changeState(ReconnectingState(false))
    }

    override fun disconnect(context: ConnectionStateContext, listener: ReconnectListener?) {
        super.disconnect(context, listener)
        context.changeState(LogoutState(CloseReason.NORMAL))
        context.runOnExecutor { listener?.onReconnected() }
    }
}
