/*
 * Drives repeated socket reconnection attempts until a login succeeds or retries run out. On
 * creation it may broadcast a reconnect start, schedules the first attempt on a `Timer`, and
 * starts a state timer that bounds the whole phase with `timeoutMillis`. Socket, session and
 * timeout events all feed `onConnectionFailed`, which either counts the failure and reschedules,
 * or moves to `LogoutState` or `DisconnectedState`. `retryCount` sets the delay for the next
 * attempt, and `listeners` collects handlers passed to `connect` so they receive the final
 * outcome.
 */
package app.connection.state

import app.chat.command.LoginResult
import app.error.ChatException
import app.error.ConnectionCanceledException
import app.error.ConnectionClosedException
import app.error.SessionRevokedException
import app.listener.ReconnectListener
import app.listener.UserHandler
import app.log.LogTag
import app.log.Logger
import app.util.dispatch
import connection.state.CloseReason
import connection.state.ConnectionStateContext
import java.util.Timer
import java.util.TimerTask

/**
 * State used while the connection between client and server is being re-established.
 *
 * State changes to
 * - [AuthenticatedState] when connected successfully.
 * - [DisconnectedState] when failed to reconnect, which has caused due to
 *   timeout, network failure, etc.
 * - [LogoutState] when failed to reconnect, which has caused due to
 *   session token revoked. (Basically revoked from server)
 */
internal class ReconnectingState(
  internal val lazyCallNotAllowed: Boolean,
  private val callReconnectionStarted: Boolean = true
) : ConnectionState {
  /**
   * Failed attempts so far. `connect`, `reconnect`, network reconnection and session refresh reset
   * it to 0, so the delay starts again from `delayFor(0)`.
   */
  private var retryCount = 0
  /**
   * A new `Timer` is created for each scheduled attempt. It is cancelled when the next one is
   * scheduled and in `onDestroy`.
   */
  private var timer: Timer? = null
  internal val listeners = mutableListOf<UserHandler>()

  override fun onCreate(context: ConnectionStateContext) {
    super.onCreate(context)
    if (callReconnectionStarted) {
      context.broadcastReconnectStarted()
    }
    // The first attempt is scheduled before the state timer starts. `onStateTimedOut` fires if no
    // login result arrives within `timeoutMillis`.
    scheduleReconnect(context)
    Logger.dev(LogTag.CONNECTION, "reconnect timer start(delay: ${context.timeoutMillis})")
    context.startStateTimer(context.timeoutMillis)
  }

  override fun connect(context: ConnectionStateContext, listener: UserHandler?) {
    super.connect(context, listener)
    if (listener != null) listeners.add(listener)
    retryCount = 0
    scheduleReconnect(context)
  }

  override fun disconnect(context: ConnectionStateContext, listener: ReconnectListener?) {
    super.disconnect(context, listener)
    // The state changes first. Then pending handlers are failed with
    // `ConnectionCanceledException`, and the disconnect listener's `onReconnected` runs on the
    // executor.
    context.changeState(LogoutState(CloseReason.NORMAL))
    dispatch(
      listeners,
      context,
      exception = ConnectionCanceledException("disconnect() called when in ReconnectingState.")
    )
    context.runOnExecutor {
      listener?.onReconnected()
    }
  }

  override fun reconnect(context: ConnectionStateContext) {
    super.reconnect(context)
    retryCount = 0
    scheduleReconnect(context)
  }

  override fun onDestroy(context: ConnectionStateContext) {
    super.onDestroy(context)
    timer?.cancel()
    context.stopStateTimer()
  }

  override fun onLogiReceived(context: ConnectionStateContext, command: LoginResult) {
    super.onLogiReceived(context, command)
    when (command) {
      is LoginResult.LoginSuccess -> {
        context.changeState(AuthenticatedState(command))
        context.broadcastReconnectSucceeded()
        dispatch(listeners, context, command.crypto)
      }
      is LoginResult.LoginFailure -> {
        // For login or session-revoked errors, the socket is closed and the state timer stopped,
        // but no retry is scheduled and no state change happens here. Every other error counts as
        // a failed attempt.
        if (command.error.isLoginError || command.error.isSessionRevoked) {
          context.disconnectSocket()
          context.stopStateTimer()
        } else {
          onConnectionFailed(context, command.error, null)
        }
      }
    }
  }

  override fun onWebSocketOpened(context: ConnectionStateContext) {
    super.onWebSocketOpened(context)
  }

  override fun onWebSocketClosed(context: ConnectionStateContext) {
    super.onWebSocketClosed(context)
    onConnectionFailed(
      context,
      ConnectionClosedException("onWebSocketClosedUnexpectedly() called when in ReconnectingState."),
      null
    )
  }

  override fun onWebSocketFailed(context: ConnectionStateContext, e: ChatException) {
    super.onWebSocketFailed(context, e)
    onConnectionFailed(
      context,
      ConnectionClosedException("onWebSocketFailedUnexpectedly() called when in ReconnectingState."),
      null
    )
  }

  override fun onNetworkDisconnected(context: ConnectionStateContext) {
    super.onNetworkDisconnected(context)
  }

  /**
   * The `connected` flag is ignored. Any network-connected event restarts the retry sequence at
   * once from zero.
   */
  override fun onNetworkConnected(context: ConnectionStateContext, connected: Boolean) {
    super.onNetworkConnected(context, connected)
    retryCount = 0
    scheduleReconnect(context)
  }

  override fun onEnterForeground(context: ConnectionStateContext) {
    super.onEnterForeground(context)
  }

  override fun onEnterBackground(context: ConnectionStateContext) {
    super.onEnterBackground(context)
    // Going to background abandons the reconnect and fails every pending handler.
    context.changeState(DisconnectedState())
    dispatch(
      listeners,
      context,
      exception = ConnectionCanceledException("Moved to background when in ReconnectingState.")
    )
  }

  override fun onSessionTokenRevoked(context: ConnectionStateContext) {
    super.onSessionTokenRevoked(context)
    // `ReasonFailure` skips the retry count and leads to `LogoutState` with
    // `SESSION_TOKEN_REVOKED`.
    onConnectionFailed(
      context,
      SessionRevokedException("Revoked when trying to reconnect."),
      ReconnectFailureReason.ReasonFailure(CloseReason.SESSION_TOKEN_REVOKED)
    )
  }

  override fun onSessionRefreshed(context: ConnectionStateContext) {
    super.onSessionRefreshed(context)
    retryCount = 0
    scheduleReconnect(context)
  }

  override fun onSessionError(context: ConnectionStateContext, e: ChatException) {
    super.onSessionError(context, e)
    // `StopRetry` ends retrying at once. Because it is not `ReasonFailure`, the next state is
    // `DisconnectedState`.
    onConnectionFailed(context, e, ReconnectFailureReason.StopRetry)
  }

  override fun onStateTimedOut(context: ConnectionStateContext) {
    super.onStateTimedOut(context)
    // A null reason lets the timeout count as an ordinary failed attempt, so it may still be
    // retried.
    onConnectionFailed(
      context,
      ChatException("WebSocket Connection failure [TIMEOUT]", 800190),
      null
    )
  }

  override fun toString(): String {
    return "$stateName(lazyCallNotAllowed=$lazyCallNotAllowed," +
        "callReconnectionStated=$callReconnectionStarted)"
  }

  /**
   * Handles connection failure.
   */
  private fun onConnectionFailed(
    context: ConnectionStateContext,
    e: ChatException,
    reason: ReconnectFailureReason?
  ) {
    Logger.dev("onConnectionFailed(stopRetry: $reason")
    context.logiEventTracker.track(e)
    context.disconnectSocket()
    context.stopStateTimer()
    // A value of -1 means unlimited retries and becomes `Integer.MAX_VALUE`.
    val maxRetries = context.userManager.retryPolicy.maxRetries
    val max = if (maxRetries == -1) Integer.MAX_VALUE else maxRetries
    // The count is incremented before the comparison. With `maxRetries` 3, the first and second
    // failures (count 1 and 2) retry, and the third (count 3) gives up. With 0, the first failure
    // gives up. Any non-null reason gives up regardless of the count.
    if (++retryCount < max && reason == null) {
      notifyListeners(context, e, false)
      scheduleReconnect(context)
    } else {
      // Only `ReasonFailure` logs out, using its `CloseReason`. `StopRetry` or exhausted retries
      // go to `DisconnectedState`, which carries `e`.
      val willLogout = reason is ReconnectFailureReason.ReasonFailure
      context.changeState(
        if (willLogout) {
          LogoutState((reason as ReconnectFailureReason.ReasonFailure).reason)
        } else {
          DisconnectedState(cause = e)
        }
      )
      context.broadcastReconnectFailed()
      notifyListeners(context, e, willLogout)
    }
  }

  /**
   * (Re)schedules the next reconnection attempt.
   */
  private fun scheduleReconnect(context: ConnectionStateContext) {
    // The delay comes from the retry policy for the current `retryCount`. The previous timer is
    // cancelled, so only one attempt is pending at a time.
    val delay = context.userManager.retryPolicy.delayFor(retryCount)
    timer?.cancel()
    timer = Timer()
    timer?.schedule(ReconnectTask(context, this), delay.toLong())
  }

  /**
   * Notify registered [UserHandler] of reconnection failure.
   */
  private fun notifyListeners(context: ConnectionStateContext, e: ChatException, stopRetry: Boolean) {
    // Handlers get the user together with the error only if the session is still valid, the error
    // code is not in `ConnectingState.ignoredErrorCodes`, and no logout follows. Otherwise they
    // get the error alone.
    if (context.isSessionValid() &&
      e.errorCode !in ConnectingState.ignoredErrorCodes &&
      !stopRetry
    ) {
      dispatch(listeners, context, context.userManager.user, e)
    } else {
      dispatch(listeners, context, exception = e)
    }
  }

  private class ReconnectTask(
    private val context: ConnectionStateContext, private val state: ReconnectingState
  ) : TimerTask() {
    override fun run() {
      try {
        // This runs on the `Timer` thread. A `ChatException` thrown while connecting stops
        // retrying through `StopRetry`.
        context.connectSocket()
      } catch (e: ChatException) {
        state.onConnectionFailed(context, e, ReconnectFailureReason.StopRetry)
      }
    }
  }

  /**
   * The reason connection failed.
   */
  private sealed class ReconnectFailureReason {
    /**
     * Stops retrying reconnection.
     */
    object StopRetry : ReconnectFailureReason()

    /**
     * Logout SDK with a specific [CloseReason] due to reconnection failure
     */
    class ReasonFailure(val reason: CloseReason = CloseReason.RECONNECTION_FAILED) : ReconnectFailureReason()
  }
}
