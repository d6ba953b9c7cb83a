/*
 * Sets up and exposes a single chat client that every other call goes through. init validates the
 * app id, installs the Conscrypt security provider, registers lifecycle and network listeners, and
 * builds a ChatMain. When caching is on it opens the local database on a background worker before
 * reporting success. Most other public methods read main, which throws until a ChatMain exists,
 * and then delegate to it, mostly after copying their params. The flag initialized and the
 * single-thread executor together decide when the SDK counts as ready, and they keep database
 * open, cache deletion and deferred callbacks in one order.
 */
package app.core

import android.app.Application
import android.content.Context
import android.database.sqlite.SQLiteDatabase
import android.net.ConnectivityManager
import android.util.Log
import app.bannedusers.BannedUserListQuery
import app.bannedusers.MutedChannelListQuery
import app.bannedusers.PagedListQuery
import app.bannedusers.PagedQuery
import app.bannedusers.ParticipantListQuery
import app.chat.core.ChatMain
import app.chat.core.ProductScope
import app.chat.sender.User
import app.collection.GroupChannelCollection
import app.collection.MessageCollection
import app.channel.datasource.DatabaseFiles
import app.channel.datasource.PreferenceCache
import app.channel.datasource.StorageMode
import app.emoji.Command
import app.emoji.request.EmojiCategoriesRequest
import app.error.ChatException
import app.error.InvalidArgumentsException
import app.events.ApplicationStateHandler
import app.events.NetworkReceiver
import com.google.gson.JsonObject
import app.listener.ChannelHandler
import app.listener.ConnectionStateHandler
import app.listener.ConnectionStateListener
import app.listener.ErrorHandler
import app.listener.GroupChannelListResultHandler
import app.listener.ReconnectListener
import app.listener.ResultHandler
import app.listener.UserHandler
import app.log.Logger
import app.params.ApplicationUserListQueryParams
import app.params.BannedUserListQueryParams
import app.params.GroupChannelChangeLogsParams
import app.params.GroupChannelCollectionCreateParams
import app.params.InitParams
import app.params.MessageCollectionCreateParams
import app.params.MessageSearchQueryParams
import app.params.MutedUserListQueryParams
import app.params.OperatorListQueryParams
import app.params.ParticipantListQueryParams
import app.params.UserUpdateParams
import app.query.callbacks.MessageSearchQuery
import app.storage.DatabaseHooks
import app.util.CallbackUtils
import app.util.Either
import app.util.Response
import java.security.Security
import java.util.concurrent.Callable
import java.util.concurrent.CountDownLatch
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import java.util.concurrent.Future
import org.conscrypt.Conscrypt

/**
 * Single-thread executor: database open, cache deletion, core creation and deferred onInitSucceeded
 * calls run one at a time in submission order, which the init flow depends on.
 */
object ChatClient {
    /**
     * Replaced with a newly registered receiver on every full setup in initInternal.
     */
    private var networkReceiver: NetworkReceiver? = null
    /**
     * Stays null until the first full setup and is rebuilt only when the app id changes; main and
     * isSdkReady both depend on it.
     */
    private var chatMain: ChatMain? = null
    /**
     * Reset to false at each full setup, and set to true when the database finishes loading, when
     * caching is off, or after a database failure falls back to no cache.
     */
    var initialized = false
    /**
     * A single instance is registered as activity lifecycle callbacks, passed into every ChatMain,
     * and read by setLocalCaching and the foreground path of init.
     */
    private val applicationStateHandler: ApplicationStateHandler = ApplicationStateHandler()
    private val executor: ExecutorService = Executors.newSingleThreadExecutor()

    @JvmStatic
    val sdkVersion: String
        get() = "4.0.5"

    /**
     * Reads through main, so this throws a RuntimeException when no ChatMain exists yet.
     */
    @JvmStatic
    val currentUser: User?
        get() {
            return main.context.subscription
        }

    /**
     * Checks isSdkReady first, so before init this returns CLOSED instead of throwing.
     */
    @JvmStatic
    val connectionState: ConnectionListener
        get() = if (isSdkReady) {
            main.connectionState
        } else ConnectionListener.CLOSED

    @JvmStatic
    val userSettings: UserInfo?
        get() = main.context.callback

    /**
     * Calls getMainChecked with checking on: it throws if chatMain is null, but only logs if
     * initialization is still in progress.
     */
    internal val main: ChatMain
        get() = getMainChecked()

    /**
     * Both parts are needed; during database loading chatMain exists but initialized is still
     * false.
     */
    val isSdkReady: Boolean
        get() = chatMain != null && initialized

    /**
     * Wraps the channel url in the Credentials branch of Either, while loadMessagesByTimestamp
     * passes a timestamp in EitherRight. Both feed the same fetchChannelList call, and each result
     * is relayed through CallbackUtils.dispatch.
     */
    @JvmStatic
    fun loadMessagesByChannel(
        channelUrl: String?,
        params: GroupChannelChangeLogsParams,
        handler: GroupChannelListResultHandler?
    ) {
        val requestParam = params.copy()
        main.channelManager.fetchChannelList(
            Either.Credentials<String?, Long>(channelUrl), requestParam.customTypes, requestParam.includeEmpty,
            requestParam.includeFrozen
        ) { result, err, channels, token, e ->
            CallbackUtils.dispatch(handler) {
                it.onResult(
                    result,
                    err,
                    channels,
                    token,
                    e
                )
            }
        }
    }

    @JvmStatic
    fun loadMessagesByTimestamp(
        ts: Long,
        params: GroupChannelChangeLogsParams,
        handler: GroupChannelListResultHandler?
    ) {
        // Zero is accepted and only negatives are rejected. For ts = -1 the handler is called
        // directly with onResult(null, null, false, null, exception), and with a null handler the
        // call just returns.
        if (ts < 0) {
            if (handler != null) {
                val exception: InvalidArgumentsException =
                    InvalidArgumentsException("ts[$ts] is not a valid value.")
                Logger.warn(exception.message)
                handler.onResult(null, null, false, null, exception)
            }
            return
        }

        val requestParam = params.copy()
        main.channelManager.fetchChannelList(
            Either.EitherRight<String?, Long>(ts), requestParam.customTypes, requestParam.includeEmpty,
            requestParam.includeFrozen
        ) { result, err, channels, token, e ->
            CallbackUtils.dispatch(handler) {
                it.onResult(
                    result,
                    err,
                    channels,
                    token,
                    e
                )
            }
        }
    }

    /**
     * Synchronized so concurrent init calls cannot interleave setup. The foreground resume is
     * signalled only when initInternal returns true, so never for a blank app id.
     */
    @JvmStatic
    @Synchronized
    fun init(initParams: InitParams, handler: ConnectionStateHandler) {
        if (initInternal(initParams.copy(), handler)) {
            if (initParams.isForeground) {
                applicationStateHandler.onResumedInternal()
            }
        }
    }

    /**
     * Inserts Conscrypt at position 1, ahead of the other security providers. Any failure is only
     * printed and init carries on with the existing providers.
     */
    private fun installConscrypt() {
        try {
            Security.insertProviderAt(Conscrypt.newProvider(), 1)
        } catch (e: NoClassDefFoundError) {
            println("[SendbirdChat] To enable TLS 1.3, do not exclude conscrypt from your build.gradle")
            e.printStackTrace()
        } catch (throwable: Throwable) {
            println("[SendbirdChat] TLS 1.3 might be disabled for some unknown reason.")
            throwable.printStackTrace()
        }
    }

    private fun initInternal(initParams: InitParams, handler: ConnectionStateHandler): Boolean {
        Logger.setLevel(initParams.logLevel)
        Logger.info("init: $initParams")
        val context: Context = initParams.context
        val appId: String = initParams.appId
        val useLocalCache: Boolean = initParams.useCaching
        val userAgent: String? = initParams.appVersion
        // A blank app id ends init early: the handler gets onInitFailed, nothing is set up,
        // and false stops the foreground notification in init.
        if (appId.isBlank()) {
            Logger.error("App ID should contain a valid value.")
            CallbackUtils.dispatch(handler) {
                val e = InvalidArgumentsException("App ID should contain a valid value.")
                Logger.warn(e.message)
                it.onInitFailed(e)
            }
            return false
        }
        installConscrypt()
        // Null on first init, so the app id comparison below always counts as a change.
        val oldAppId: String? = chatMain?.context?.appId

        // Full setup runs on first init, on an app id change or on a caching mode change.
        if (chatMain == null || appId != oldAppId || useLocalCache != chatMain!!.context.enabled) {
            // Lifecycle callbacks are registered only when the application context really is an
            // Application.
            val applicationContext: Context = context.getApplicationContext()
            if (applicationContext is Application) {
                applicationContext.registerActivityLifecycleCallbacks(
                    applicationStateHandler
                )
            }

            val cm: ConnectivityManager =
                context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager

            val temp: NetworkReceiver = NetworkReceiver(cm)
            temp.register(context)
            networkReceiver = temp
            // A change in caching mode alone keeps the current ChatMain and only switches it
            // through trySetEnabled below. A new app id destroys the old instance before creating
            // the next one.
            if (appId != oldAppId) {
                chatMain?.destroy()
                // createChatMain returns null when construction fails, and that leads to the
                // IllegalStateException just below.
                chatMain = createChatMain(
                    appId,
                    context,
                    applicationStateHandler,
                    temp,
                    useLocalCache
                )
            }
            if (chatMain == null) {
                throw IllegalStateException("SendbirdChatMain should not be null here")
            }
            chatMain!!.context.trySetEnabled(useLocalCache)
            chatMain!!.context.externalId = userAgent
            // Cleared here so isSdkReady stays false until the database load or the no-cache path
            // finishes.
            initialized = false

            PreferenceCache.init(context.getApplicationContext())

            // With caching on, success is reported later from the database close hook. Without it,
            // the SDK is marked ready first and leftover database files are queued for deletion,
            // with no handler passed.
            if (useLocalCache) {
                openDatabaseAndLoad(chatMain!!, context, appId, handler)
            } else {
                initialized = true
                clearCachedData(context, null)
                CallbackUtils.dispatch(handler) { it.onInitSucceeded() }
            }
            return true
        } else {
            // Same app id and same caching mode, so nothing is rebuilt and only the user agent is
            // refreshed.
            chatMain!!.context.externalId = userAgent
            if (useLocalCache && !initialized) {
                // With caching on and loading still in progress, onInitSucceeded is queued on the
                // executor so it fires only after the pending database task completes.
                executor.execute {
                    CallbackUtils.dispatch(
                        handler
                    ) { handler.onInitSucceeded() }
                }
            } else {
                CallbackUtils.dispatch(handler) { handler.onInitSucceeded() }
            }
            return true
        }
    }

    /**
     * An empty id returns null before main is touched, so it cannot throw even before init.
     */
    @JvmStatic
    fun getChannelById(id: String): ChannelHandler? {
        if (id.isEmpty()) {
            return null
        }
        return main.loadUserInfo(id)
    }

    @JvmStatic
    fun getOpenChannelById(id: String): ConnectionStateListener? {
        if (id.isEmpty()) {
            return null
        }
        return main.getCachedRecord(id)
    }

    /**
     * The key is logged before the check; an empty key is silently ignored and registers nothing.
     */
    @JvmStatic
    fun addChannelHandler(key: String, channelHandler: ChannelHandler) {
        Logger.dev("id: $key, handler: $channelHandler")
        if (key.isEmpty()) {
            return
        }
        main.registerHandler(key, channelHandler)
    }

    @JvmStatic
    fun addConnectionHandler(key: String, channelHandler: ConnectionStateListener) {
        Logger.dev("id: $key, handler: $channelHandler")
        if (key.isEmpty()) {
            return
        }
        main.addChannelHandler(key, channelHandler)
    }

    /**
     * Returns at once and the open runs on the executor, so later executor tasks wait behind it.
     */
    private fun openDatabaseAndLoad(
        chat: ChatMain,
        context: Context,
        appId: String,
        handler: ConnectionStateHandler
    ) {
        executor.submit(Runnable {
            openDatabase(
                chat,
                context,
                handler,
                appId
            )
        })
    }

    private fun openDatabase(
        chat: ChatMain,
        context: Context,
        handler: ConnectionStateHandler,
        appId: String
    ) {
        // Runs on the executor thread and holds it in latch.await until the close hook fires.
        try {
            val latch: CountDownLatch = CountDownLatch(1)
            // setupPush receives these hooks; only close signals completion, and the other hooks
            // just log or report.
            chat.setupPush(context.getApplicationContext(), object : DatabaseHooks {
                override fun onOpen(db: SQLiteDatabase?) {
                    Logger.dev(">> SendbirdChat database has been opened")
                }

                override fun onCreate(db: SQLiteDatabase) {
                    Logger.dev(">> SendbirdChat database onCreate")
                }

                override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {
                    Logger.dev(">> onUpgrade, oldVersion=$oldVersion, newVersion=$newVersion")
                    // A schema upgrade is reported to the caller as the start of a migration.
                    CallbackUtils.dispatch(handler) { it.onMigrationStarted() }
                }

                override fun close() {
                    Logger.dev(">> SendbirdChat database onCompleted")
                    // The stored app id wins only if it is present: for example a stored id "a"
                    // with a current id "b" clears both the database and memory, while a missing
                    // or empty stored id skips the clear.
                    val prevAppId: String? = PreferenceCache.getString("KEY_CURRENT_APPID")
                    if (!prevAppId.isNullOrEmpty() && prevAppId != appId) {
                        Logger.warn("-- The previous app id and current app id is not matched.")
                        chat.clearStorage(StorageMode.DB_AND_MEMORY)
                    }
                    PreferenceCache.putString("KEY_CURRENT_APPID", appId)
                    // Set before dispatching, so the handler already sees isSdkReady as true
                    // inside onInitSucceeded.
                    initialized = true
                    CallbackUtils.dispatch(handler) { it.onInitSucceeded() }
                    // Releasing the latch here frees the executor for queued work such as deferred
                    // onInitSucceeded calls.
                    latch.countDown()
                }

                override fun delete() {
                    Logger.dev(">> SendbirdChat database onStarted")
                }
            })

            // Wait until the database has finished loading.
            latch.await()
        } catch (e: Exception) {
            // Any exception from setup or from waiting switches the client to no-cache mode.
            // Deletion is then queued, and it runs after this task returns because the executor is
            // single-threaded.
            Logger.warn("++ Changing to useLocalCache=false mode from exception:\n" + Log.getStackTraceString(e))
            chat.context.trySetEnabled(false)
            // initialized is still false at this point, so the guard in clearCachedData lets the
            // deletion through.
            clearCachedData(context) { error -> notifyDatabaseError(handler, e, error) }
        }
    }

    /**
     * onInitFailed carries the original database exception e, not the deletion error passed
     * alongside it.
     */
    private fun notifyDatabaseError(
        handler: ConnectionStateHandler,
        e: Exception,
        error: ChatException?
    ) {
        // Marked initialized even on failure, so the SDK stays usable without a cache; the caller
        // learns of the fallback through onInitFailed with code 800700.
        initialized = true
        CallbackUtils.dispatch(handler) {
            it.onInitFailed(ChatException(e, 800700))
        }
    }

    /**
     * Connects with no anti-fraud token and no captcha, and the token defaults to null.
     */
    @JvmStatic
    fun connect(userId: String, token: String? = null, handler: UserHandler?) {
        connectInternal(userId, token, null, null, handler)
    }

    @JvmStatic
    fun connectInternal(
        userId: String,
        token: String?,
        antiFraudToken: String?,
        captcha: String?,
        handler: UserHandler?
    ) {
        // A client that is not ready fails by throwing, while an empty userId is reported through
        // the handler instead.
        Logger.dev("-- isInitialized=$isSdkReady")
        if (!isSdkReady) {
            val message: String = "SendbirdChat instance hasn't been initialized. Try SendbirdChat.init()."
            Logger.error(message)
            throw RuntimeException("SendbirdChat instance hasn't been initialized.")
        }

        if (userId.isEmpty()) {
            CallbackUtils.dispatch(handler) {
                val e = InvalidArgumentsException("userId is empty.")
                Logger.warn(e.message)
                it.onResult(null, e)
            }
            return
        }
        main.connect(
            userId,
            token,
            antiFraudToken,
            captcha
        ) { user, e -> notifyConnectResult(handler, user, e) }
    }

    private fun notifyConnectResult(handler: UserHandler?, user: User?, e: ChatException?) {
        CallbackUtils.dispatch(handler) { it.onResult(user, e) }
    }

    /**
     * A Success value is cast to JsonObject and wrapped in a Command, and a Failure passes its
     * error on. Any other Response produces no callback, and a value that is not a JsonObject
     * throws ClassCastException.
     */
    @JvmStatic
    fun requestToken(handler: ResultHandler) {
        val request: EmojiCategoriesRequest = EmojiCategoriesRequest()
        main.commandHandler.send(request) { response ->
            run {
                if (response is Response.Success<*>) {
                    CallbackUtils.dispatch(handler) {
                        it.onResult(
                            Command(
                                response.value as JsonObject
                            ),
                            null
                        )
                    }
                } else if (response is Response.Failure) {
                    CallbackUtils.dispatch(handler) { it.onResult(null, response.error) }
                }
                // The send callback needs a Unit result, which this line supplies.
                Unit
            }
        }
    }

    /**
     * The params are copied before the call, and whatever error value the tracker returns is
     * passed to handler.onError.
     */
    @JvmStatic
    fun updateUserInfo(params: UserUpdateParams, handler: ErrorHandler?) {
        main.deliveryTracker.updateUser(
            params.copy()
        ) { e -> notifyError(handler, e) }
    }

    /**
     * Both strings must be non-empty. Types that ProductScope.fromValue maps to None are ignored,
     * and the rest store their version under that scope.
     */
    @JvmStatic
    fun setProductVersion(userAgentType: String, version: String) {
        if (userAgentType.isNotEmpty() && version.isNotEmpty()) {
            val productScope = ProductScope.fromValue(userAgentType)
            if (productScope != ProductScope.None) {
                main.context.userAgentParts
                    .put(productScope, version)
            }
        }
    }

    /**
     * Turns on auto background detection. When enabled, consentGranted follows the current
     * foreground state; when disabled it is forced to true.
     */
    @JvmStatic
    fun setLocalCaching(enabled: Boolean) {
        applicationStateHandler.setAutoBackgroundDetection(enabled)
        if (enabled) {
            main.context.consentGranted = applicationStateHandler.isForeground()
        } else {
            main.context.consentGranted = true
        }
    }

    /**
     * Refused while the SDK is ready with caching enabled, which reports code 800700. Otherwise
     * the deletion is queued, so it runs after any pending database open.
     */
    @JvmStatic
    fun clearCachedData(context: Context, handler: ErrorHandler?) {
        if (isSdkReady && main.context.enabled) {
            val message: String = "clearCachedData() should be called before initializing the SDK."
            Logger.warn(message)
            CallbackUtils.dispatch(handler) {
                it.onError(
                    ChatException(
                        message,
                        800700
                    )
                )
            }
            return
        }
        executor.submit(Runnable {
            deleteCachedDatabase(
                context,
                handler
            )
        })
    }

    /**
     * The database-only storage is cleared and the cache registry closed before the files are
     * deleted. A false result from deleteDatabase becomes a ChatException with code 800700, a
     * thrown error is wrapped, and success gives null.
     */
    private fun deleteCachedDatabase(context: Context, handler: ErrorHandler?) {
        var result: Either<Boolean, ChatException?>
        try {
            val chat: ChatMain? = chatMain
            if (chat != null) {
                chat.clearStorage(StorageMode.DB_ONLY)
                chat.cacheRegistry.close()
            }
            result = Either.Credentials(DatabaseFiles.deleteDatabase(context))
        } catch (throwable: Throwable) {
            Logger.dev("Exception in deleting database. %s", Log.getStackTraceString(throwable))
            // The registry is closed on the failure path too, because the throw may have skipped
            // the close above.
            chatMain?.cacheRegistry?.close()
            result = Either.EitherRight(ChatException(throwable))
        }
        val e: ChatException?
        when (result) {
            is Either.Credentials -> {
                if (!result.value) {
                    e =
                        ChatException(
                            "Failed to clear cached data.",
                            800700
                        )
                } else {
                    e = null
                }
            }

            is Either.EitherRight -> {
                e = result.value
            }

            else -> {
                // Either may have other subclasses, so an else branch keeps the when exhaustive.
                throw NoWhenBranchMatchedException()
            }
        }
        // The handler is called on success too, with onError(null).
        CallbackUtils.dispatch(handler) { err -> err.onError(e) }
    }

    private fun notifyError(handler: ErrorHandler?, e: ChatException?) {
        CallbackUtils.dispatch(handler) { it.onError(e) }
    }

    /**
     * This and the other query factories below copy their params, so later changes by the caller
     * do not reach the query. They all read main, so they throw before init.
     */
    @JvmStatic
    fun createSyncRequest(params: ApplicationUserListQueryParams): PagedListQuery {
        return PagedListQuery(main.context,  params.copy())
    }

    @JvmStatic
    fun createSearchRequest(params: BannedUserListQueryParams): BannedUserListQuery {
        return BannedUserListQuery(
            main.context,
            params.copy()
        )
    }

    @JvmStatic
    fun sendRequest(params: GroupChannelCollectionCreateParams): GroupChannelCollection {
        return main.channelManager.createGroupChannelCollection(params.copy())
    }

    /**
     * Builds the ChatMain on the executor and waits with get, so construction runs after any tasks
     * already queued. Any exception there is dropped and null is returned.
     */
    private fun createChatMain(
        appId: String, context: Context, applicationStateHandler: ApplicationStateHandler,
        networkReceiver: NetworkReceiver, useCaching: Boolean
    ): ChatMain? {
        var main: ChatMain? = null
        try {
            val task: Future<ChatMain> = this.executor.submit<ChatMain>(
                Callable<ChatMain>({
                    newChatMain(
                        appId,
                        context,
                        applicationStateHandler,
                        networkReceiver,
                        useCaching
                    )
                })
            )
            main = task.get()
        } catch (ignored: Exception) {
        }
        return main
    }

    /**
     * Passes the application context, never an activity context, into ChatMain.
     */
    private fun newChatMain(
        appId: String, context: Context,
        applicationStateHandler: ApplicationStateHandler,
        networkReceiver: NetworkReceiver,
        useCaching: Boolean
    ): ChatMain {
        return ChatMain(
            appId,
            context.getApplicationContext(),
            applicationStateHandler,
            networkReceiver,
            useCaching
        )
    }

    @JvmStatic
    fun fetchRecords(params: MessageCollectionCreateParams): MessageCollection {
        return main.channelManager.createMessageCollection(params.copy())
    }

    @JvmStatic
    fun createCollectionWrapper(params: MessageSearchQueryParams): MessageSearchQuery {
        return MessageSearchQuery(main.context, params.copy())
    }

    @JvmStatic
    fun createPendingRequest(params: MutedUserListQueryParams): MutedChannelListQuery {
        return MutedChannelListQuery(main.context, params.copy())
    }

    @JvmStatic
    fun createPollRequest(params: OperatorListQueryParams): PagedQuery {
        return PagedQuery(main.context, params.copy())
    }

    @JvmStatic
    fun createPersistRequest(params: ParticipantListQueryParams): ParticipantListQuery {
        return ParticipantListQuery(main.context, params.copy())
    }

    /**
     * Asks main to disconnect and reports onReconnected to the handler once the disconnect
     * completes.
     */
    @JvmStatic
    fun runWhenReady(handler: ReconnectListener?) {
        main.disconnect { notifyReady(handler) }
    }

    private fun notifyReady(handler: ReconnectListener?) {
        CallbackUtils.dispatch(handler) { it.onReconnected() }
    }

    var runnable: Runnable? = null
        private set

    /**
     * Throws only when chatMain is null. An unfinished initialization is only logged when
     * checkInitialized is true, and the instance is still returned.
     */
    internal fun getMainChecked(checkInitialized: Boolean = true): ChatMain {
        if (chatMain == null) {
            val message: String = "SendbirdChat instance hasn't been initialized. Try SendbirdChat.init()."
            Logger.error(message)
            throw RuntimeException("SendbirdChat instance hasn't been initialized.")
        }
        if (!initialized && checkInitialized) {
            Logger.error("SendbirdChat instance hasn't been initialized. Try SendbirdChat.init().")
        }
        return chatMain!!
    }
}
