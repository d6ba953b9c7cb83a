/*
 * Builds one AppSession and the services that run on it, then joins them by registering them with
 * a single EventDispatcher and storing them on the session. Construction order matters: the HTTP
 * client, command queue and dispatcher feed the command router, which feeds the CommandHandler
 * that most services take. The network and foreground listeners set flags on the session and
 * forward to the current ConnectionStateManager, if there is one. connect keeps one state machine
 * per user id and replaces it, under this object's lock, when the user changes. destroy removes
 * both listeners and stops the router.
 */
package app.chat.core

import android.content.Context
import app.broadcast.dispatch.ChannelCommandProcessor
import app.channel.datasource.ChannelDataSource
import app.channel.datasource.DatabaseManager
import app.channel.datasource.StorageMode
import app.chat.send.AutoResender
import app.chat.send.PendingMessageSender
import app.chat.sender.User
import app.command.EventDispatcher
import app.command.EventListener
import app.connection.command.DisconnectedCommand
import app.connection.command.LogiEventReceivedCommand
import app.connection.command.LogiEventSentCommand
import app.connection.command.LogoutCommand
import app.connection.state.AuthenticatedState
import app.connection.state.ConnectingState
import app.connection.state.ReconnectingState
import app.core.ConnectionListener
import app.error.ChatException
import app.events.ApplicationStateHandler
import app.events.Broadcaster
import app.events.ConnectionEventListener
import app.events.NetworkReceiver
import app.listener.ChannelHandler
import app.listener.ConnectionStateListener
import app.listener.ReconnectListener
import app.listener.UserHandler
import app.poll.db.DelegatingPollStore
import app.poll.db.PollJsonParser
import app.request.CommandHandler
import app.request.SessionManager
import app.stats.StatsManager
import app.storage.DatabaseHooks
import app.user.event.DeliveryTracker
import app.util.resolveWsUrl
import connection.state.ConnectionStateManager
import d.m.a.v.w.inbound.Command
import d.m.a.v.w.inbound.CommandParser
import net.alvalix.request.CommandQueue
import net.ws.client.HttpApiClient
import net.ws.client.WsCommandRouter

/**
 * The composition root: builds the session and every service on it, joins them through the event
 * dispatcher, and holds the connection state machine of the user who connects.
 */
internal class ChatMain(
    private val appId: String,
    applicationContext: Context,
    private val applicationStateHandler: ApplicationStateHandler,
    private val networkReceiver: NetworkReceiver,
    useCaching: Boolean
) {
    /**
     * Shared with the session and every ConnectionStateManager; addChannelHandler and
     * getCachedRecord add and remove its listeners by key.
     */
    private val connectionHandlers = Broadcaster<ConnectionStateListener>(true)

    /**
     * The session starts with the foreground state as it is now; the foreground listener below
     * keeps its consentGranted flag current later.
     */
    val context = AppSession(
        appId, useCaching, applicationContext, connectionHandlers, applicationStateHandler.isForeground()
    )

    /**
     * The socket host; null means the application's default host. The REST API is served by the
     * same host, over http(s).
     */
    @Volatile
    var wsHost: String? = null
        set(value) {
            // Changing the socket host also moves the REST client, so both always talk to the same
            // host.
            field = value
            apiClient.baseUrl = apiHostOf(value)
        }

    /**
     * These must stay declared in this order, because commandRouter reads apiClient, wsClient and
     * eventDispatcher while it is built.
     */
    private val eventDispatcher = EventDispatcher()
    private val sessionManager = SessionManager(context)
    private val apiClient = HttpApiClient(context, apiHostOf(null))
    private val wsClient = CommandQueue(context, sessionManager)
    private val commandRouter =
        WsCommandRouter(context, apiClient, wsClient, eventDispatcher, CommandParser(context, eventDispatcher))

    val commandHandler = CommandHandler(context, commandRouter, sessionManager)
    val deliveryTracker: DeliveryTracker
    val statsManager: StatsManager
    val cacheRegistry = DatabaseManager()
    val channelManager: ChannelCommandProcessor

    /**
     * Read without a lock by the network and foreground listeners, connectionState and disconnect;
     * replaced only inside newConnectionStateManager.
     */
    @Volatile
    private var connectionStateManager: ConnectionStateManager? = null

    /** The auto-resender resends while logged in and pauses when the socket is lost or logged out. */
    private val autoResendSwitch = object : EventListener {
        // A LOGI sent or received resets the resender, and a disconnect or logout closes it; every
        // other command passes untouched.
        override fun onCommand(command: Command, listener: () -> Unit) {
            when (command) {
                is LogiEventSentCommand, is LogiEventReceivedCommand -> context.messageManager.reset()
                is DisconnectedCommand, is LogoutCommand -> context.messageManager.close()
            }
            // Always called, so the dispatch goes on whatever the command was.
            listener()
        }
    }

    /**
     * The order of these steps matters: PollJsonParser reads context.pollCacheManager, and
     * PendingMessageSender reads context.channelCacheManager, so both must be set first.
     */
    init {
        context.requestQueue = commandHandler
        sessionManager.listener = commandHandler
        deliveryTracker = DeliveryTracker(context)
        statsManager = StatsManager(applicationContext, commandHandler)
        context.statCollector = statsManager

        context.channelCacheManager = ChannelDataSource.create(context, commandHandler, cacheRegistry)
        context.pollCacheManager = DelegatingPollStore.create(context, commandHandler, cacheRegistry)
        context.pollManager = PollJsonParser(context, commandHandler, context.pollCacheManager)
        channelManager = ChannelCommandProcessor(
            context, commandHandler, context.channelCacheManager, context.pollManager, context.pollCacheManager
        )
        context.channelManager = channelManager
        context.messageManager = PendingMessageSender(context, AutoResender(context.channelCacheManager))

        // Registers five listeners; the per-user ConnectionStateManager is registered later, in
        // newConnectionStateManager.
        listOf(sessionManager, commandHandler, channelManager, statsManager, autoResendSwitch).forEach { eventDispatcher.register(it) }

        // Seeds the flag before the listener exists, so it is right even if no network event ever
        // arrives.
        context.isNetworkConnected = networkReceiver.isConnected()
        // Registered under KEY so that destroy can remove it.
        networkReceiver.putWithKey(KEY, object : app.events.ConnectionListener {
            override fun onConnected() {
                context.isNetworkConnected = true
                // With no state machine yet, only the flag changes.
                connectionStateManager?.dispatchClose()
            }

            override fun onDisconnected() {
                context.isNetworkConnected = false
                connectionStateManager?.continueReconnection()
            }
        }, true)
        applicationStateHandler.putWithKey(KEY, object : ConnectionEventListener {
            override fun onForeground() {
                // Going to the foreground allows a connection again and starts the manager's
                // timer; the background clears the reconnect timer.
                context.consentGranted = true
                connectionStateManager?.scheduleStartTimer()
            }

            override fun onBackground() {
                context.consentGranted = false
                connectionStateManager?.clearReconnectTimer()
            }
        }, true)
    }

    /**
     * A missing manager or any other state counts as CLOSED.
     */
    val connectionState: ConnectionListener
        get() = when (connectionStateManager?.getState()?.get()) {
            is ConnectingState, is ReconnectingState -> ConnectionListener.CONNECTING
            is AuthenticatedState -> ConnectionListener.OPEN
            else -> ConnectionListener.CLOSED
        }

    /**
     * Connects [userId]; a different user than the last one gets a new state machine.
     */
    fun connect(
        userId: String,
        token: String?,
        antiFraudToken: String?,
        captcha: String?,
        handler: (User?, ChatException?) -> Unit
    ) {
        // The lock keeps two concurrent connects for a new user from building two machines.
        // Example: connect("a") then connect("a") reuses the machine, while connect("b") tears
        // down "a" first.
        val manager = synchronized(this) {
            connectionStateManager?.takeIf { it.userId == userId } ?: newConnectionStateManager(userId)
        }
        // Runs outside the lock, with the host as it is at this moment.
        manager.updateConnectionData(token, wsHost, UserHandler { user, e -> handler(user, e) })
    }

    /**
     * Called only under the lock in connect. The old machine is sent a null update and waited on,
     * then unregistered and destroyed before the new one is built.
     */
    private fun newConnectionStateManager(userId: String): ConnectionStateManager {
        connectionStateManager?.let {
            it.dispatchStatusUpdateAndWait(null)
            eventDispatcher.unregister(it)
            it.destroy()
        }
        return ConnectionStateManager(context, userId, eventDispatcher, wsClient, deliveryTracker, connectionHandlers)
            .also {
                // The new machine takes the session callbacks and the event stream before it
                // becomes the current one.
                sessionManager.callbacks = it
                eventDispatcher.register(it)
                connectionStateManager = it
            }
    }

    /**
     * Logs out; [handler] runs once the state machine has handled it.
     */
    fun disconnect(handler: () -> Unit) {
        // A local copy, so the null check and the call below see the same machine.
        val manager = connectionStateManager
        if (manager == null) {
            // With no machine, the handler runs at once on the caller's thread.
            handler()
            return
        }
        manager.dispatchStatusUpdateAndWait(object : ReconnectListener {
            override fun onReconnected() = handler()
        })
    }

    /**
     * Both pairs keep listeners by key; the remove calls return the removed listener, or null when
     * there was none for that key.
     */
    fun registerHandler(key: String, handler: ChannelHandler) = channelManager.addHandler(key, handler)

    fun loadUserInfo(key: String): ChannelHandler? = channelManager.removeHandler(false, key)

    fun addChannelHandler(key: String, handler: ConnectionStateListener) =
        connectionHandlers.putWithKey(key, handler)

    fun getCachedRecord(key: String): ConnectionStateListener? = connectionHandlers.removeByKey(key)

    /** Opens the local cache; [hooks] hears of its progress. */
    fun setupPush(context: Context, hooks: DatabaseHooks) =
        this.context.channelCacheManager.connect(context, object : DatabaseHooks by hooks {
            // Once the cache is loaded, the messages registered for auto-resend are queued again.
            override fun close() {
                // Flushes before passing close on, so the resend queue is filled before the caller
                // hears that the cache is open.
                this@ChatMain.context.messageManager.flush()
                hooks.close()
            }
        })

    fun clearStorage(mode: StorageMode) {
        // DB_AND_MEMORY clears both stores, while each other named mode clears one; a mode other
        // than these three clears nothing.
        if (mode == StorageMode.DB_ONLY || mode == StorageMode.DB_AND_MEMORY) context.channelCacheManager.clearDatabase()
        if (mode == StorageMode.MEMORY_ONLY || mode == StorageMode.DB_AND_MEMORY) context.channelCacheManager.clearAll()
    }

    fun destroy() {
        // The router is shut down last, after the listeners and the state machine are gone.
        networkReceiver.removeByKey(KEY)
        applicationStateHandler.removeByKey(KEY)
        connectionStateManager?.let {
            eventDispatcher.unregister(it)
            it.destroy()
        }
        commandRouter.shutdown()
    }

    private fun apiHostOf(wsHost: String?): String = resolveWsUrl(wsHost, appId).replaceFirst("ws", "http")

    private companion object {
        // The one key this object uses in both the network and the application-state registries.
        const val KEY = "CHAT_MAIN"
    }
}
