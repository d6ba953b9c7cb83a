/*
 * The starting and resting state. connect opens a ConnectingState that never flags reconnects, and
 * disconnect only completes the listener because nothing is open.
 */
package app.connection.state

import app.listener.ReconnectListener
import app.listener.UserHandler
import connection.state.ConnectionStateContext

internal object IdleState : ConnectionState {

    override fun connect(context: ConnectionStateContext, listener: UserHandler?) {
        super.connect(context, listener)
        context.changeState(ConnectingState(listener, false))
    }

    override fun disconnect(context: ConnectionStateContext, listener: ReconnectListener?) {
        super.disconnect(context, listener)
        context.runOnExecutor { listener?.onReconnected() }
    }
}
