/*
 * Runs the connection state machine for one user. An atomic reference holds the current
 * ConnectionState, and external triggers are posted to a single-thread executor, which forwards
 * each one to the matching hook on the current state. These triggers are data updates, session
 * callbacks, login results, timer expiries and socket listener events. States call back through
 * ConnectionStateContext to open or close the socket, arm timers and switch state. changeState
 * runs the old state's onDestroy, then the new state's onCreate, then broadcasts a
 * ConnectionCommand for the transition. destroy detaches the socket listener, stops both timers
 * and shuts down both executors.
 */
package connection.state

import app.error.ChatException
import app.listener.ConnectionStateListener
import app.listener.ReconnectListener
import app.listener.UserHandler
import app.events.Broadcaster
import app.user.event.DeliveryTracker
import app.util.DelayedTask
import app.command.EventDispatcher
import app.command.EventListener
import app.log.Logger
import app.chat.core.AppSession
import app.request.SessionCallbacks
import d.m.a.v.w.inbound.Command
import app.connection.command.ConnectingCommand
import app.connection.command.ConnectionCommand
import app.connection.command.DisconnectedCommand
import app.connection.command.LogiEventReceivedCommand
import app.connection.command.LogiEventSentCommand
import app.connection.command.LogoutCommand
import app.connection.command.ReconnectingCommand
import app.chat.command.LoginResult
import app.connection.state.AuthenticatedState
import app.connection.state.ConnectingState
import app.connection.state.ConnectionState
import app.connection.state.DisconnectedState
import app.connection.state.IdleState
import app.connection.state.LogoutState
import app.connection.state.ReconnectingState
import net.alvalix.request.ConnectionListener
import net.alvalix.request.Transport
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicReference

internal class ConnectionStateManager(
    private val context: AppSession,
    val userId: String,
    private val eventDispatcher: EventDispatcher,
    private val wsClient: Transport,
    private val currentUserManager: DeliveryTracker,
    private val broadcaster: Broadcaster<ConnectionStateListener>,
) : ConnectionStateContext,
    SessionCallbacks, EventListener {
    /**
     * Starts in IdleState. Triggers posted to executor read this reference on that thread, one at
     * a time.
     */
    private val stateRef = AtomicReference<ConnectionState>(IdleState)
    /**
     * A single thread, so hooks queued here run strictly in submission order and never overlap
     * each other.
     */
    private val executor: ExecutorService = Executors.newSingleThreadExecutor()
    /**
     * A separate thread for runOnExecutor, so work a state hands off can block without stalling
     * state dispatch on executor.
     */
    private val completionExecutor: ExecutorService = Executors.newSingleThreadExecutor()

    override val logiEventTracker = LogiEventTracker(context)
    val connectionData = ConnectionManagerData()

    /**
     * Armed by startStateTimer. On expiry it posts onStateTimedOut to whatever state is current at
     * that moment.
     */
    private var startTimer: DelayedTask? = null
    /**
     * Armed by scheduleStartTimer; stopped by clearReconnectTimer and destroy.
     */
    private var reconnectTimer: DelayedTask? = null

    override val userManager: DeliveryTracker
        get() = currentUserManager

    /**
     * Adds the two tag-manager timeouts as seconds and converts to milliseconds on every read,
     * e.g. 10 + 5 gives 15000.
     */
    override val timeoutMillis: Long
        get() =
            TimeUnit.SECONDS.toMillis(
                (context.tagManager.connectionTimeout + context.tagManager.responseTimeout).toLong(),
            )

    /**
     * Hands out the AtomicReference itself, so holders always see the live state rather than a
     * snapshot.
     */
    fun getState() = stateRef

    override fun disconnectSocket() {
        wsClient.disconnect()
    }

    override fun suspendSocket() {
        wsClient.startPinger()
    }

    /**
     * Synchronized so concurrent callers cannot interleave the field writes. The connect hook runs
     * later on executor and reads connectionData at that time, which a later call may already have
     * replaced.
     */
    @Synchronized
    fun updateConnectionData(
        authToken: String?,
        wsHostUrl: String?,
        handler: UserHandler?,
    ) {
        connectionData.update(authToken = authToken, wsHostUrl = wsHostUrl)
        executor.execute { dispatchDataUpdate(handler) }
    }

    /**
     * The listener is removed first so socket callbacks stop queuing work. shutdown lets queued
     * tasks finish but rejects new ones, so any later execute call throws
     * RejectedExecutionException.
     */
    fun destroy() {
        Logger.dev("ConnectionStateManager destroy called")
        wsClient.removeByIdentity(webSocketListener)
        startTimer?.stop(true)
        startTimer = null
        reconnectTimer?.stop(true)
        reconnectTimer = null
        executor.shutdown()
        completionExecutor.shutdown()
    }

    private fun dispatchDataUpdate(handler: UserHandler?) {
        stateRef.get().connect(this, handler)
    }

    private fun dispatchStatusUpdate(handler: ReconnectListener?) {
        stateRef.get().disconnect(this, handler)
    }

    /**
     * Blocks until the current state's disconnect hook returns. It must not be called from the
     * executor thread, because the task would queue behind the caller and get() would never
     * return.
     */
    fun dispatchStatusUpdateAndWait(handler: ReconnectListener?) {
        executor
            .submit {
                dispatchStatusUpdate(handler)
            }.get()
    }

    /**
     * Maps a transition to the command that announces it, and the first matching branch wins.
     * Entering AuthenticatedState sends LogiEventSentCommand from ConnectingState and
     * LogiEventReceivedCommand from ReconnectingState. From any other source state, or for a
     * destination not listed, nothing is sent.
     */
    fun sendStateCommand(
        currentState: ConnectionState,
        destinationState: ConnectionState,
    ) {
        val c: ConnectionCommand
        when {
            destinationState is ConnectingState ->
                c =
                    ConnectingCommand(
                        userId = userId,
                        authToken = connectionData.authToken,
                    )

            destinationState is AuthenticatedState -> {
                when (currentState) {
                    is ConnectingState ->
                        c =
                            LogiEventSentCommand(
                                logiEvent = destinationState.logiEventCommand,
                            )

                    is ReconnectingState ->
                        c =
                            LogiEventReceivedCommand(
                                logiEvent = destinationState.logiEventCommand,
                            )

                    else -> return
                }
            }

            destinationState is DisconnectedState ->
                c =
                    DisconnectedCommand(
                        cause = destinationState.cause,
                    )

            destinationState is ReconnectingState ->
                c =
                    ReconnectingCommand(
                        lazyCallNotAllowed = destinationState.lazyCallNotAllowed,
                    )

            destinationState is LogoutState ->
                c =
                    LogoutCommand(
                        reason = destinationState.reason,
                    )

            else -> return
        }

        // logout and login results are delivered as sticky events
        val sticky =
            c is LogoutCommand ||
                c is LogiEventSentCommand ||
                c is LogiEventReceivedCommand

        eventDispatcher.broadcastAndAwait(c, this, sticky)
    }

    @Throws(ChatException::class)
    override fun connectSocket() {
        // The start time is stamped before connecting, so the latency logged when a login result
        // or error arrives includes the connect call itself.
        logiEventTracker.startAttempt(connectionData.wsHostUrl)
        wsClient.connect(userId, connectionData.authToken, connectionData.wsHostUrl)
    }

    override fun runOnExecutor(lambda: () -> Unit) {
        completionExecutor.execute { lambda() }
    }

    /**
     * Only one state timer exists. Each call stops the previous timer before arming a new one, so
     * repeated calls restart the countdown rather than stacking.
     */
    override fun startStateTimer(delay: Long) {
        Logger.dev("[${stateRef.get().stateName}] startStateTimer(delay: $delay)")
        startTimer?.stop(true)
        startTimer = DelayedTask(delay) { onStateTimerElapsed() }
            .also {
                it.start()
            }
    }

    override fun stopStateTimer() {
        Logger.dev("[${stateRef.get().stateName}] stopStateTimer()")
        startTimer?.stop(true)
        startTimer = null
    }

    override fun isNetworkConnected() = context.isNetworkConnected

    override fun isSessionValid() = context.enabled

    override fun handleLogiSuccess(command: LoginResult.LoginSuccess) {
        userManager.updateUser(command)
        context.sessionInfo.update(command.json)
    }

    override fun broadcastReconnectStarted() {
        broadcaster.forEachListener { it.onReconnectStarted() }
    }

    override fun broadcastReconnectFailed() {
        broadcaster.forEachListener { it.onReconnectFailed() }
    }

    override fun broadcastReconnectSucceeded() {
        broadcaster.forEachListener { it.onReconnectSucceeded() }
    }

    override fun broadcastConnected() {
        broadcaster.forEachListener { it.onConnected(userId) }
    }

    override fun broadcastDisconnected() {
        broadcaster.forEachListener { it.onDisconnected(userId) }
    }

    /**
     * Transitions are deduplicated by stateName, not identity. A destination with the same name
     * returns false and runs no hooks and no command.
     */
    override fun changeState(destination: ConnectionState): Boolean {
        val current = stateRef.get()
        Logger.dev("changeState(current: $current, destination: $destination)")

        if (current.stateName == destination.stateName) {
            return false
        }

        // Rewritten on every successful transition; it is true only while the destination is
        // AuthenticatedState.
        context.startInProgress.set(destination is AuthenticatedState)

        // getAndSet swaps first, so both the old state's onDestroy and the new state's onCreate
        // already see the destination as current. If onCreate calls changeState, that nested
        // transition's command goes out before this one's.
        stateRef
            .getAndSet(destination)
            .onDestroy(context = this)
            .also {
                destination.onCreate(context = this)
            }

        // Uses the state captured before the swap as the source, after both hooks have run.
        sendStateCommand(current, destination)

        return true
    }

    private fun onStartTimerFired() {
        enterCurrentState()
    }

    /**
     * Queues onEnterForeground. scheduleStartTimer reaches this either at once or through
     * reconnectTimer.
     */
    private fun enterCurrentState() {
        executor.execute { notifyCurrentState() }
    }

    override fun onSessionReady() {
        executor.execute { notifyStateOpened() }
    }

    /**
     * submit wraps the task in a Future that is discarded. Any exception this task or the next one
     * throws stays inside that Future instead of reaching the thread.
     */
    override fun onSessionCleared() {
        executor.submit { notifyStateFinished() }
    }

    override fun onSessionError(e: ChatException) {
        executor.submit { notifyStateError(e) }
    }

    /**
     * Only LoginResult commands are acted on. The stat is recorded on the caller's thread before
     * the state sees the result, and completionHandler runs for every command without waiting for
     * the queued dispatch.
     */
    override fun onCommand(command: Command, completionHandler: () -> Unit) {
        if (command is LoginResult) {
            logiEventTracker.recordLogiEvent(command)
            executor.execute { dispatchCommand(command) }
        }
        completionHandler()
    }

    private fun dispatchCommand(command: LoginResult) {
        stateRef.get().onLogiReceived(context = this, command)
    }

    /**
     * Forwards to onNetworkConnected on the current state, passing the session's consent flag.
     */
    fun dispatchClose() {
        executor.execute { notifyStateClosed() }
    }

    /**
     * Forwards to onNetworkDisconnected on the current state.
     */
    fun continueReconnection() {
        executor.execute { notifyStateTimeout() }
    }

    /**
     * Stops a pending scheduleStartTimer task before queuing onEnterBackground. A foreground
     * notification the timer has already queued still runs first.
     */
    fun clearReconnectTimer() {
        reconnectTimer?.stop(true)
        reconnectTimer = null
        executor.execute { notifyStateExit() }
    }

    private fun notifyCurrentState() {
        stateRef.get().onEnterForeground(context = this)
    }

    private fun notifyStateBroadcast() {
        stateRef.get().reconnect(context = this)
    }

    private fun notifyStateExit() {
        stateRef.get().onEnterBackground(context = this)
    }

    private fun notifyStateTimeout() {
        stateRef.get().onNetworkDisconnected(context = this)
    }

    private fun notifyStateFinished() {
        stateRef.get().onSessionTokenRevoked(context = this)
    }

    private fun notifyStateError(e: ChatException) {
        stateRef.get().onSessionError(context = this, e)
    }

    private fun notifyStateOpened() {
        stateRef.get().onSessionRefreshed(context = this)
    }

    private fun notifyStateClosed() {
        stateRef.get().onNetworkConnected(context = this, context.consentGranted)
    }

    /**
     * The Disconnected check happens at call time. The queued task calls reconnect on whatever
     * state is current when it runs.
     */
    fun scheduleBroadcast() {
        if (stateRef.get() is DisconnectedState) {
            executor.execute { notifyStateBroadcast() }
        }
    }

    private fun onStateTimerElapsed() {
        executor.execute { notifyStateTimerElapsed() }
    }

    private fun notifyStateTimerElapsed() {
        stateRef.get().onStateTimedOut(context = this)
    }

    /**
     * When authenticated, the socket call runs before the delay is read. For example, delayMillis
     * 3000 arms a 2500 ms timer, while 500 or less skips the timer and enters the current state at
     * once.
     */
    fun scheduleStartTimer() {
        if (stateRef.get() is AuthenticatedState) {
            // interrupt Socket Connection
            suspendSocket()
        }
        val delay = context.sessionInfo.delayMillis

        // fire 500 ms before the configured delay runs out
        val adjustedDelay = delay - 500

        if (adjustedDelay > 0) {
            reconnectTimer =
                DelayedTask(
                    maxOf(adjustedDelay, 0L),
                ) {
                    onStartTimerFired()
                }.also {
                    it.start()
                }
        } else {
            enterCurrentState()
        }
    }

    /**
     * Each callback hops onto executor and calls a hook on whichever state is current when it
     * runs. Results with success false are dropped, and messages are ignored.
     */
    private val webSocketListener =
        object : ConnectionListener {
            override fun onConnectResult(
                success: Boolean,
                error: ChatException,
            ) {
                if (!success) {
                    return
                }
                executor.execute { stateRef.get().onWebSocketFailed(context = this@ConnectionStateManager, error) }
            }

            override fun onDisconnectResult(
                success: Boolean,
                error: ChatException,
            ) {
                if (!success) {
                    return
                }
                executor.execute { stateRef.get().onWebSocketClosed(context = this@ConnectionStateManager) }
            }

            override fun onMessage(message: String) {
            }

            override fun onClosed() {
                executor.execute { stateRef.get().onWebSocketOpened(context = this@ConnectionStateManager) }
            }
        }

    /**
     * Property initializers and init blocks run in textual order. Because this block sits below
     * webSocketListener, the listener is already initialized when it is registered.
     */
    init {
        wsClient.add(webSocketListener)
    }
}
