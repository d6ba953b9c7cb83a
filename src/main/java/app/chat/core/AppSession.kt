/*
 * Holds the state shared across one chat session. The app id, context and connection broadcaster
 * are passed in at construction. Collaborators such as the channel, message and poll stores are
 * assigned after construction. Mutable flags track enablement, consent, connectivity and start-up.
 * Other components read and write these fields directly, so the object serves as a shared registry
 * rather than driving work itself. Each lateinit collaborator must be assigned before its first
 * read, because an earlier read throws UninitializedPropertyAccessException.
 */
package app.chat.core

import android.content.Context
import android.os.Build
import app.broadcast.dispatch.ChannelCommandProcessor
import app.channel.datasource.ChannelDataSource
import app.events.ChannelSource
import app.chat.send.MessageRepository
import connection.state.Settings
import app.core.UserInfo
import app.listener.ConnectionHandler
import app.listener.ConnectionStateListener
import app.chat.sender.User
import app.poll.db.DelegatingPollStore
import app.poll.db.PollJsonParser
import app.request.RequestQueue
import app.request.SessionStorage
import app.stats.StatsManager
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.atomic.AtomicBoolean

class AppSession internal constructor(appId: String, enabled: Boolean, applicationContext: Context, connectionHandlerBroadcaster: ChannelSource<ConnectionStateListener>, consentGranted: Boolean) {

    internal lateinit var channelManager: ChannelCommandProcessor

    internal lateinit var channelCacheManager: ChannelDataSource

    lateinit var requestQueue: RequestQueue

    internal lateinit var messageManager: MessageRepository

    internal lateinit var pollCacheManager: DelegatingPollStore

    internal lateinit var pollManager: PollJsonParser


    var subscription: User? = null

    /**
     *  ConnectionHandlerBroadcaster is used to broadcast connection state changes to all registered listeners.
     */
    internal val connectionHandlerBroadcaster: ChannelSource<ConnectionStateListener>

    var callback: UserInfo? = null

    private var initialized = false

    /**
     * Held atomically so that trySetEnabled can flip it with a single compare-and-set, with no
     * extra locking.
     */
    private val enabledFlag: AtomicBoolean

    var consentGranted: Boolean

    val sdkVersion: String = "4.0.5"

    val osVersion: String = Build.VERSION.SDK_INT.toString()


    val appId: String

    val userAgentParts: MutableMap<ProductScope, String> = ConcurrentHashMap()

    var externalId: String? = null

    var sessionInfo = Settings()

    /**
     * The current session key: the auth query of files that need auth. Empty without a session.
     */
    var deviceId: String = ""

    var sessionTimeout: Long = Long.MAX_VALUE

    internal val networkMonitor: SessionStorage

    val context: Context

    internal lateinit var statCollector: StatsManager


    /**
     * isOfflineMode is the negation of this flag, so a new session reports offline until something
     * sets this flag to true.
     */
    val startInProgress = AtomicBoolean(false)

    /**
     * True while the socket is not logged in, so reads are served from the local cache.
     */
    val isOfflineMode: Boolean
        get() = !startInProgress.get()

    var idle = true
        private set

    var isClearNeeded = true

    internal val tagManager: TaskDispatcher = TaskDispatcher()

    val initializedFlag: Boolean

        get() = initialized

    fun hasNoSubscription(): Boolean {
        return subscription == null
    }

    val enabled: Boolean
        get() = enabledFlag.get()

    /**
     * Returns true only when the flag actually changes. With the flag false, trySetEnabled(true)
     * runs compareAndSet(false, true), which succeeds and sets the flag. Calling it again runs the
     * same compareAndSet, which fails, returns false and leaves the flag true.
     */
    fun trySetEnabled(value: Boolean): Boolean {
        return enabledFlag.compareAndSet(!value, value)
    }

    var config: ConnectionHandler? = null

    /**
     * Whether the device has a network; the composition root keeps it current.
     */
    @Volatile
    var isNetworkConnected: Boolean = true

    /**
     * Builds a slash-separated string that starts with Android and the core SDK version, then adds
     * one segment per entry of userAgentParts. With an empty map the result has only those two
     * segments. The map is a ConcurrentHashMap, so the order of the extra segments is not fixed.
     */
    fun buildUserAgent(): String {
        val sb = StringBuilder()

        sb.append("Android")

        sb.append("/")
        sb.append(ProductScope.Core.getValue(sdkVersion))

        for ((key, value) in userAgentParts.entries) {
            sb.append("/")
            sb.append(key.getValue(value))
        }

        return sb.toString()
    }

    init {
        this.appId = appId
        this.context = applicationContext

        this.connectionHandlerBroadcaster = connectionHandlerBroadcaster

        this.consentGranted = consentGranted
        this.enabledFlag = AtomicBoolean(enabled)

        this.networkMonitor = SessionStorage(applicationContext)
    }
}
