package app.connection.state

import app.chat.command.LoginResult
import app.error.ChatException
import app.listener.ReconnectListener
import app.listener.UserHandler
import app.log.Logger
import connection.state.ConnectionStateContext

/**
 * Abstract state for [ConnectionStateContext]
 *
 */
internal sealed interface ConnectionState {
  /**
   * Resolves to the runtime class of the implementing state, so every default log line below is
   * tagged with the concrete state's name without each state overriding it.
   */
  val stateName: String get() = this.javaClass.simpleName

  /**
   * Called when the state is created
   */
  fun onCreate(context: ConnectionStateContext) {
    // Every callback here only logs by default, so a state reacts to an event only if it overrides
    // that method; unhandled events are logged and otherwise ignored.
    Logger.verbose("[$stateName] onCreate()")
  }

  /**
   * Called from [connect]
   */
  fun connect(context: ConnectionStateContext, listener: UserHandler?) {
    Logger.verbose("[$stateName] connect()")
  }

  /**
   * Called from [disconnect]
   */
  fun disconnect(context: ConnectionStateContext, listener: ReconnectListener?) {
    Logger.verbose("[$stateName] disconnect(handler: $listener)")
  }

  /**
   * Called from [reconnect]
   */
  fun reconnect(context: ConnectionStateContext) {
    Logger.verbose("[$stateName] reconnect()")
  }

  /**
   * Called when the state is destroyed
   */
  fun onDestroy(context: ConnectionStateContext) {
    Logger.verbose("[$stateName] onDestroy()")
  }

  /**
   * Called when a [LoginResult] has been received
   */
  fun onLogiReceived(context: ConnectionStateContext, command: LoginResult) {
    Logger.verbose("[$stateName] onLogiReceived()")
  }

  /**
   * Called when [WebSocket] has opened
   */
  fun onWebSocketOpened(context: ConnectionStateContext) {
    Logger.verbose("[$stateName] onWebSocketOpened()")
  }

  /**
   * Called when [WebSocket] has closed
   */
  fun onWebSocketClosed(context: ConnectionStateContext) {
    Logger.verbose("[$stateName] onWebSocketClosed()")
  }

  /**
   * Called when [WebSocket] failed unexpectedly
   */
  fun onWebSocketFailed(context: ConnectionStateContext, e: ChatException) {
    Logger.verbose("[$stateName] onWebSocketFailed(e: $e)")
  }

  /**
   * Called when the network state of device has disconnected
   */
  fun onNetworkDisconnected(context: ConnectionStateContext) {
    Logger.verbose("[$stateName] onNetworkDisconnected()")
  }

  /**
   * Called when the network state of device has connected
   */
  fun onNetworkConnected(context: ConnectionStateContext, connected: Boolean) {
    // The flag is passed through as given; whether it is acted on is up to the overriding state.
    Logger.verbose("[$stateName] onNetworkConnected(isActive: $connected)")
  }

  /**
   * Called when the application has entered foreground
   */
  fun onEnterForeground(context: ConnectionStateContext) {
    Logger.verbose("[$stateName] onEnterForeground()")
  }

  /**
   * Called when the application has entered background
   */
  fun onEnterBackground(context: ConnectionStateContext) {
    Logger.verbose("[$stateName] onEnterBackground()")
  }

  /**
   * Called when the session token is revoked from server
   */
  fun onSessionTokenRevoked(context: ConnectionStateContext) {
    Logger.verbose("[$stateName] onSessionTokenRevoked()")
  }

  /**
   * Called when the session token is refreshed
   */
  fun onSessionRefreshed(context: ConnectionStateContext) {
    Logger.verbose("[$stateName] onSessionRefreshed()")
  }

  /**
   * Called when a session error occurs
   */
  fun onSessionError(context: ConnectionStateContext, e: ChatException) {
    Logger.verbose("[$stateName] onSessionError(e: $e)")
  }

  /**
   * Called when timer is timed out
   */
  fun onStateTimedOut(context: ConnectionStateContext) {
    // Fired by the context's state timer, which a state starts and stops through the context.
    Logger.verbose("[$stateName] onStateTimedOut()")
  }
}
