/*
 * Opens the socket and waits for a login reply, with the state timer as a deadline. Listeners from
 * the constructor and from later connect calls gather in callbacks and are handed to dispatch
 * once, with the user data on success or an error on failure, cancel or timeout. reconnectPending
 * marks an attempt that is part of a reconnect, so the matching reconnect-succeeded or
 * reconnect-failed broadcast follows. Every failure path goes through handleFailure, which picks
 * between a retrying DisconnectedState and LogoutState.
 */
package app.connection.state

import app.chat.command.LoginResult
import app.error.ChatException
import app.error.ConnectionCanceledException
import app.error.ConnectionClosedException
import app.listener.ReconnectListener
import app.listener.UserHandler
import app.log.LogTag
import app.log.Logger
import app.util.dispatch
import connection.state.CloseReason
import connection.state.ConnectionStateContext
import net.ellanor.bypass.ReconnectBypass

internal class ConnectingState(listener: UserHandler?, private val allowReconnecting: Boolean)
    : ConnectionState {

    /**
     * Several callers can wait on one attempt, because connect appends to this list instead of
     * starting a new connection.
     */
    val callbacks = listOfNotNull(listener).toMutableList()
    /**
     * Set only when allowReconnecting is true, by reconnect or onEnterForeground, and never
     * cleared in this state.
     */
    private var reconnectPending: Boolean = false

    override fun onCreate(context: ConnectionStateContext) {
        super.onCreate(context)
        try {
            context.connectSocket()
        } catch (e: ChatException) {
            // When the socket cannot be opened, the state goes straight to LogoutState and every
            // waiting listener gets the error.
            context.changeState(LogoutState(CloseReason.LOGI_EXCEPTION))
            dispatch(callbacks, context, null, e)
            return // don't start the connect timer
        }

        Logger.dev(LogTag.CONNECTION, "connect timer start(delay: ${context.timeoutMillis})")
        context.startStateTimer(context.timeoutMillis)
    }

    override fun onDestroy(context: ConnectionStateContext) {
        // Stops the timer started in onCreate when this state is left.
        context.stopStateTimer()
    }

    override fun reconnect(context: ConnectionStateContext) {
        if (allowReconnecting) {
            // On the IdleState path allowReconnecting is false, so reconnect sets no flag and
            // sends no broadcast.
            reconnectPending = true
            context.broadcastReconnectStarted()
        }
        super.reconnect(context)
    }

    override fun connect(context: ConnectionStateContext, listener: UserHandler?) {
        super.connect(context, listener)
        if (listener != null) callbacks.add(listener)
    }

    override fun disconnect(context: ConnectionStateContext, listener: ReconnectListener?) {
        super.disconnect(context, listener)
        context.changeState(LogoutState(CloseReason.NORMAL))
        dispatch(callbacks, context, null,
                ConnectionCanceledException("disconnect() called when in ConnectingState."))

        // Pairs with broadcastReconnectStarted: a reconnect-failed broadcast is sent only if
        // reconnect or foreground flagged this attempt.
        if (reconnectPending) context.broadcastReconnectFailed()
        context.runOnExecutor { listener?.onReconnected() }
    }

    override fun onWebSocketClosed(context: ConnectionStateContext) {
        super.onWebSocketClosed(context)
        handleFailure(context, CloseReason.WEB_SOCKET_NOT_CONNECTED,
                ConnectionClosedException("onWebSocketClosedUnexpectedly() called when in " +
                        "ConnectingState."))
    }

    override fun onWebSocketFailed(context: ConnectionStateContext, e: ChatException) {
        super.onWebSocketFailed(context, e)
        handleFailure(context, CloseReason.WEB_SOCKET_NOT_CONNECTED,
                ConnectionClosedException("onWebSocketFailedUnexpectedly() called " +
                        "when in ConnectingState by '${e.message}'"))
    }

    override fun onLogiReceived(context: ConnectionStateContext, command: LoginResult) {
        super.onLogiReceived(context, command)
        if (command is LoginResult.LoginSuccess) {
            // Order on success: change state, give the crypto data to the listeners, broadcast
            // connected, then reconnect-succeeded if flagged.
            context.changeState(AuthenticatedState(command))

            dispatch(callbacks, context, command.crypto, null)
            context.broadcastConnected()

            if (reconnectPending) context.broadcastReconnectSucceeded()

        } else if (command is LoginResult.LoginFailure) {
            handleFailure(context, CloseReason.LOGI_EXCEPTION, command.error)
        }
    }

    override fun onEnterBackground(context: ConnectionStateContext) {
        super.onEnterBackground(context)
        handleFailure(context, CloseReason.NORMAL,
                ConnectionCanceledException("Moved to background when in ConnectingState."))
    }

    override fun onStateTimedOut(context: ConnectionStateContext) {
        super.onStateTimedOut(context)
        // The timer started in onCreate has expired, which is treated as a LOGI_EXCEPTION failure.
        val e = ChatException("WebSocket Connection failure [TIMEOUT]", 800190)
        context.logiEventTracker.track(e)
        handleFailure(context, CloseReason.LOGI_EXCEPTION, e)
    }

    override fun onEnterForeground(context: ConnectionStateContext) {
        if (allowReconnecting) reconnectPending = true
        super.onEnterForeground(context)
    }

    /**
     * The error is tracked first, then the next state is chosen. On the first branch, a flagged
     * reconnect keeps retrying through a bypass, and anything else ends in LogoutState with
     * defaultReason; listeners get no user. Otherwise listeners get the stored user plus the
     * error, and connected is still broadcast. For example, a timeout with a valid session and a
     * logged-in user goes to DisconnectedState(ReconnectBypass(false)), then to ReconnectingState,
     * and listeners receive the user together with error 800190.
     */
    private fun handleFailure(context: ConnectionStateContext, defaultReason: CloseReason,
                              e: ChatException) {
        context.logiEventTracker.track(e)

        // keep the session and reconnect only if it is valid, the error is not ignored
        // and the user is logged in; otherwise switch state
        if (!context.isSessionValid() ||
                e.errorCode in ignoredErrorCodes ||
                !context.userManager.isLoggedIn) {
            // switch state
            context.changeState(if (reconnectPending) DisconnectedState(ReconnectBypass(false, false))
            else LogoutState(defaultReason))

            dispatch(callbacks, context, null, e)
            return
        }

        context.changeState(DisconnectedState(ReconnectBypass(false)))

        dispatch(callbacks, context, context.userManager.user, e)
        context.broadcastConnected()
    }

    override fun toString(): String =
            "${stateName}(handlerSize=${callbacks.size},allowReconnecting=$allowReconnecting)"

    companion object {
        /**
         * Errors with these codes end the session in handleFailure even when it is still valid.
         */
        val ignoredErrorCodes = setOf(400301, 400300, 400310, 400302)
    }
}
