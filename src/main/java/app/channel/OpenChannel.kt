/*
 * Models an open chat channel read from a JSON object, adding a participant count, a custom type
 * and an operator list to the base channel state. A process-wide map keyed by channel URL holds
 * channels whose enter command succeeded, and refreshCachedChannels re-enters each of them in turn
 * and drops those that fail. getChannel and fetchChannel run a request on a new thread, then build
 * a channel from the response and upsert it into the channel manager's cache while holding that
 * manager's lock. The other member operations send commands or requests through the session's
 * request queue and report through CallbackUtils.dispatch, passing a null error on success.
 */
package app.channel

import d.m.a.v.w.inbound.ApiRequest
import app.chat.command.ExitChannelCommand
import app.chat.command.BaseCommand
import app.chat.command.EnterChannelRequest
import app.channel.group.params.GetGroupChannelRequest
import api.request.moderation.BanUserIdRequest
import api.request.moderation.BanRequest
import api.request.moderation.MuteRequest
import api.request.moderation.MuteUserIdRequest
import app.channel.open.params.OpenChannelRequest
import app.chat.core.AppSession
import app.chat.sender.User
import app.core.ChatClient
import app.error.ChatException
import app.error.InvalidArgumentsException
import app.listener.OpenChannelResultHandler
import app.log.Logger
import app.util.CallbackUtils
import app.util.Response
import app.util.getAsOrNull
import app.util.putNonEmptyString
import app.util.toJsonArray
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CountDownLatch
import kotlin.concurrent.thread

class OpenChannel internal constructor(
    context: AppSession,
    obj: JsonObject
) : BaseChannel(context, obj) {

    companion object {
        /**
         * Channels whose enter command succeeded, keyed by URL. Writes and the snapshot in
         * getAllCachedChannels also lock on the map itself, so a snapshot is never taken while
         * another writer holds that lock.
         */
        private val channelCache = ConcurrentHashMap<String, OpenChannel>()

        fun cacheChannel(channel: OpenChannel) {
            synchronized(channelCache) {
                // Keyed by url, so entering the same URL again replaces the earlier instance.
                channelCache[channel.url] = channel
            }
        }

        fun clearCache() {
            synchronized(channelCache) {
                channelCache.clear()
            }
        }

        @JvmStatic
        fun copyOf(channel: OpenChannel): OpenChannel {
            // The copy is rebuilt from toJson output, so it holds only what toJson writes and
            // reads back, and it shares the original's context.
            return OpenChannel(channel.context, channel.toJson())
        }

        @Throws(ChatException::class)
        private fun enterBlocking(channel: OpenChannel) {
            val latch = java.util.concurrent.CountDownLatch(1)
            var error: ChatException? = null
            channel.enterChannelWithRequest(false) { exception ->
                error = exception
                latch.countDown()
            }
            latch.await()
            error?.let { throw it }
        }

        @JvmStatic
        fun getChannel(channelUrl: String, handler: OpenChannelResultHandler?) {
            val cm = ChatClient.main.channelManager
            // Fixed to OPEN, so the when below always builds an OpenChannelRequest.
            val requestedType = ChannelType.OPEN

            if (channelUrl.isEmpty()) {
                val exc = InvalidArgumentsException("channelUrl shouldn't be empty.")
                Logger.warn(exc.message)
                CallbackUtils.dispatch(handler) { it.onResult(null, exc) }
                return
            }

            thread {
                try {
                    if (channelUrl.isEmpty()) {
                        val emptyUrl = InvalidArgumentsException("channelUrl shouldn't be empty.")
                        Logger.warn(emptyUrl.message)
                        throw emptyUrl
                    }

                    var channel: OpenChannel? = null
                    val cachedChannel = cm.channelCacheManager.getChannelByUrl(channelUrl) as? OpenChannel

                    // A fetch happens when the cache has no open channel for this URL or the
                    // cached one is dirty. A clean hit skips the network entirely.
                    if (cachedChannel == null || cachedChannel.isDirty) {
                        val request: ApiRequest = when (requestedType) {
                            ChannelType.OPEN -> OpenChannelRequest(channelUrl, false)
                            ChannelType.GROUP -> GetGroupChannelRequest(channelUrl, false)
                        }
                        Logger.dev("fetching channel from api: $channelUrl")

                        // get() blocks this worker thread until the queued request finishes.
                        when (val response = cm.requestQueue.send(request).get()) {
                            is Response.Success -> {
                                Logger.dev("return from remote")
                                val json = response.value as JsonObject
                                val lockObject = cm.cacheLock
                                // The lock is held across both creating and upserting the channel,
                                // so another thread using the same lock cannot run between the two
                                // steps.
                                lockObject.lock()
                                try {
                                    val created = cm.createChannelFromCache(requestedType, json, false)
                                    // The handler receives whatever upsertChannel returns, not the
                                    // freshly created object.
                                    val cached = cm.channelCacheManager.upsertChannel(created, true) as OpenChannel
                                    channel = cached
                                } catch (ex: Exception) {
                                    // Any exception that is not a ChatException is wrapped,
                                    // because the outer catch only handles ChatException and only
                                    // that catch reaches the handler.
                                    throw if (ex is ChatException) ex else ChatException(ex)
                                } finally {
                                    lockObject.unlock()
                                }
                            }
                            is Response.Failure -> {
                                // A failed remote fetch falls back to the dirty cached copy when there is one.
                                if (cachedChannel != null) {
                                    Logger.dev("remote failed. return dirty cache ${cachedChannel.url}")
                                    channel = cachedChannel
                                } else {
                                    // With nothing cached to fall back on, the error goes to the
                                    // handler through the outer catch.
                                    throw response.error
                                }
                            }
                        }
                    } else {
                        Logger.dev("fetching channel from cache: ${cachedChannel.url}")
                        channel = cachedChannel
                    }

                    CallbackUtils.dispatch(handler) { it.onResult(channel, null) }
                } catch (exception: ChatException) {
                    CallbackUtils.dispatch(handler) { it.onResult(null, exception) }
                }
            }
        }

        /**
         * Reports only whether the URL is present in the entered-channel map, and it reads without
         * taking the map's lock.
         */
        fun getChannelByUrl(channelUrl: String): Boolean = channelCache.containsKey(channelUrl)

        fun removeFromCache(channelUrl: String) {
            synchronized(channelCache) {
                channelCache.remove(channelUrl)
            }
        }

        fun getAllCachedChannels(): List<OpenChannel> {
            synchronized(channelCache) {
                // Returns a copy, so callers can iterate while the map keeps changing.
                return channelCache.values.toList()
            }
        }

        /**
         * Runs synchronously, entering each cached channel one after another. Each enter blocks
         * until its handler fires, and that happens only after the follow-up fetch in
         * handleEnterResponse.
         */
        fun refreshCachedChannels() {
            val cachedChannels = getAllCachedChannels()
            Logger.dev("Enter open channels: ${cachedChannels.size}")

            // When offline, it returns before any enter is tried, so nothing is removed.
            if (!ChatClient.main.context.isNetworkConnected) {
                return
            }

            val failedChannels = ArrayList<OpenChannel>()

            cachedChannels.forEach { channel ->
                var hasError = true
                try {
                    enterBlocking(channel)
                    hasError = false
                } catch (ignored: Exception) {
                    // no-op
                }
                if (hasError) {
                    failedChannels.add(channel)
                }
            }

            // Removal waits until the loop ends. For example, with three cached channels where
            // only the second fails, only the second URL is removed.
            failedChannels.forEach { failedChannel ->
                removeFromCache(failedChannel.url)
            }
        }
    }

    /**
     * Set from participant_count in channel JSON and again in refresh responses.
     */
    var participantCount: Int = 0
    var customType: String? = null
        private set
    /**
     * Readers lock on this list. The operators getter returns a copy taken under that lock.
     */
    private val _operators = mutableListOf<User>()

    init {
        // Runs after the property initializers above, so _operators already exists when
        // applyChannelJson fills it.
        readFromJson(obj)
    }

    /**
     * On success, it removes the URL from both the entered-channel map and the session's channel
     * cache before calling the handler with a null error.
     */
    fun exitChannel(handler: app.listener.ErrorHandler?) {
        val channelUrl = url
        context.requestQueue.sendCommand(true, ExitChannelCommand(channelUrl)) { result ->
            when (result) {
                is Response.Success -> {
                    removeFromCache(channelUrl)
                    context.channelCacheManager.deleteChannel(channelUrl)
                    CallbackUtils.dispatch(handler) { it.onError(null) }
                }
                is Response.Failure -> {
                    CallbackUtils.dispatch(handler) { it.onError(result.error) }
                }
                else -> {}
            }
        }
    }

    fun enterChannel(handler: app.listener.ErrorHandler?) {
        // Marks the enter as coming from the user. refreshCachedChannels passes false instead.
        enterChannelWithRequest(true, handler)
    }

    fun refresh(handler: app.listener.ErrorHandler?) {
        // Sends the same EnterChannelRequest used for entering. The response updates only the
        // participant count; see handleRefreshResponse.
        context.requestQueue.sendCommand(true, EnterChannelRequest(url)) { response ->
            handleRefreshResponse(response, handler)
        }
    }

    val operators: List<User>
        get() = synchronized(_operators) { _operators.toList() }

    fun isOperator(user: User?): Boolean {
        // A null user is never treated as an operator.
        if (user == null) return false
        return isOperatorId(user.userId)
    }

    fun isOperatorId(userId: String): Boolean {
        synchronized(_operators) {
            // Matches on userId alone, not on User identity.
            return _operators.any { it.userId == userId }
        }
    }

    fun updateUserData(userId: String, handler: app.listener.ErrorHandler?) {
        updateChannel(userId, null, null, handler)
    }

    fun fetchChannel(handler: app.listener.ErrorHandler?) {
        // Unlike getChannel, it ignores the cache and always requests the channel. The result is
        // upserted into the manager cache, and this instance's fields are not read from the
        // response here.
        val cm = context.channelManager
        val requestedType = ChannelType.OPEN
        val channelUrl = url

        if (channelUrl.isEmpty()) {
            val error = InvalidArgumentsException("channelUrl shouldn't be empty.")
            Logger.warn(error.message)
            CallbackUtils.dispatch(handler) { it.onError(error) }
            return
        }

        thread {
            try {
                if (channelUrl.isEmpty()) {
                    val emptyUrl = InvalidArgumentsException("channelUrl shouldn't be empty.")
                    Logger.warn(emptyUrl.message)
                    throw emptyUrl
                }

                val request: ApiRequest = when (requestedType) {
                    ChannelType.OPEN -> OpenChannelRequest(channelUrl, false)
                    ChannelType.GROUP -> GetGroupChannelRequest(channelUrl, false)
                }
                Logger.dev("fetching channel from api: $channelUrl")

                when (val response = cm.requestQueue.send(request).get()) {
                    is Response.Success -> {
                        Logger.dev("return from remote")
                        val json = response.value as JsonObject
                        val lockObject = cm.cacheLock
                        lockObject.lock()
                        try {
                            val created = cm.createChannelFromCache(requestedType, json, false)
                            // The returned value is discarded. A failed cast still becomes a
                            // ChatException through the catch below.
                            cm.channelCacheManager.upsertChannel(created, true) as OpenChannel
                        } catch (ex: Exception) {
                            throw if (ex is ChatException) ex else ChatException(ex)
                        } finally {
                            lockObject.unlock()
                        }
                    }
                    is Response.Failure -> {
                        // No cached fallback here, so any failure reaches the handler.
                        throw response.error
                    }
                }

                CallbackUtils.dispatch(handler) { it.onError(null) }
            } catch (exception: ChatException) {
                CallbackUtils.dispatch(handler) { it.onError(exception) }
            }
        }
    }

    fun unmuteUser(userId: String, handler: app.listener.ErrorHandler?) {
        context.requestQueue.send(MuteUserIdRequest(true, url, userId)) { response ->
            handleUnmuteResponse(response, handler)
        }
    }

    fun banUser(userId: String, handler: app.listener.ErrorHandler?) {
        context.requestQueue.send(BanUserIdRequest(true, url, userId)) { response ->
            handleBanResponse(response, handler)
        }
    }

    fun updateChannelWithParams(
        params: app.params.OpenChannelUpdateParams,
        handler: app.listener.OpenChannelResultHandler?
    ) {
        // The manager's channel and exception are forwarded unchanged through propagateResult.
        context.channelManager.updateOpenChannel(url, params.copy()) { channel, exception ->
            propagateResult(handler, channel, exception)
        }
    }

    override fun toDebugString(): String {
        return super.toDebugString() + "\nOpenChannel{" +
            "participantCount=${participantCount}" +
            ", operators=$_operators" +
            ", customType='$customType'" +
            "}"
    }

    override fun toJson(): JsonObject {
        val obj = super.toJson()
        // Writes the same keys that applyChannelJson reads, which is what lets copyOf rebuild a
        // channel from this output.
        obj.addProperty("channel_type", ChannelType.OPEN.value)
        obj.addProperty("participant_count", participantCount)
        obj.putNonEmptyString("custom_type", customType)
        // Serializes a snapshot of the operators, not the live list.
        val operatorArray = operators.map(User::toJson).toJsonArray()
        obj.add("operators", operatorArray)
        return obj
    }

    override fun readFromJson(obj: JsonObject) {
        super.readFromJson(obj)
        // Base fields are read first, then the open-channel fields.
        applyChannelJson(obj)
    }

    @Synchronized
    override fun tryUpdateOperators(newOperators: List<User>, timestamp: Long): Boolean {
        // The base class decides from the timestamp whether to accept the update. When it refuses,
        // the list is left untouched and false is returned.
        if (!super.tryUpdateOperators(newOperators, timestamp)) return false
        synchronized(_operators) {
            // Replaces the whole list, so users missing from newOperators lose operator status.
            _operators.clear()
            _operators.addAll(newOperators)
        }
        return true
    }

    override fun getChannelInfo(): ChannelInfo = ChannelInfo(url, ChannelType.OPEN, name)

    override val myRole: app.channel.OperatorFilter get() {
        // With no subscription there is no current user id, so the role is NONE.
        val userId = context.subscription?.userId ?: return app.channel.OperatorFilter.NONE
        val isOperator = operators.any { it.userId == userId }
        return if (isOperator) app.channel.OperatorFilter.OPERATOR else app.channel.OperatorFilter.NONE
    }

    fun muteUser(userId: String, durationSeconds: Int, handler: app.listener.ErrorHandler?) {
        // The fourth argument is passed as null, and durationSeconds is forwarded unchanged.
        context.requestQueue.send(MuteRequest(true, url, userId, null, durationSeconds)) { response ->
            handleMuteResponse(response, handler)
        }
    }

    override fun toString(): String {
        return super.toString() + "\nOpenChannel{" +
            "participantCount=${participantCount}" +
            ", operators=$_operators" +
            ", customType='$customType'" +
            "}"
    }

    private fun applyChannelJson(obj: JsonObject) {
        // Absent keys keep the current values, so partial JSON updates only what it contains.
        obj.getAsOrNull<Int>("participant_count")?.let { participantCount = it }

        val operatorArray = obj.getAsOrNull<JsonArray>("operators")

        // A present operators array replaces the list, and an empty array clears it. Elements that
        // are not JSON objects are skipped.
        if (operatorArray != null) {
            val parsed = operatorArray
                .mapNotNull { it.getAsOrNull<JsonObject>() }
                .map { json -> User(context, json) }
            _operators.clear()
            _operators.addAll(parsed)
        }

        obj.getAsOrNull<String>("custom_type")?.let { this.customType = it }
    }

    /**
     * Success is reported as a null error. The ban, mute and update handlers below follow the same
     * shape.
     */
    private fun handleUnmuteResponse(response: Response<*>, handler: app.listener.ErrorHandler?) {
        when (response) {
            is Response.Success -> CallbackUtils.dispatch(handler) { it.onError(null) }
            is Response.Failure -> CallbackUtils.dispatch(handler) { it.onError(response.error) }
        }
    }

    private fun handleBanResponse(response: Response<*>, handler: app.listener.ErrorHandler?) {
        when (response) {
            is Response.Success -> CallbackUtils.dispatch(handler) { it.onError(null) }
            is Response.Failure -> CallbackUtils.dispatch(handler) { it.onError(response.error) }
        }
    }

    private fun handleMuteResponse(response: Response<*>, handler: app.listener.ErrorHandler?) {
        when (response) {
            is Response.Success -> CallbackUtils.dispatch(handler) { it.onError(null) }
            is Response.Failure -> CallbackUtils.dispatch(handler) { it.onError(response.error) }
        }
    }

    private fun handleEnterResponse(
        channel: OpenChannel,
        handler: app.listener.ErrorHandler?,
        result: Response<*>
    ) {
        // On success the channel is recorded in the entered-channel map and then fetched before
        // the caller is told.
        when (result) {
            is Response.Success -> {
                cacheChannel(channel)
                // The fetch's own error is ignored, so the handler gets null even when the fetch
                // fails. It is also called directly here, not through CallbackUtils.dispatch.
                channel.fetchChannel { handler?.onError(null) }
            }
            is Response.Failure -> CallbackUtils.dispatch(handler) { it.onError(result.error) }
            else -> {}
        }
    }

    fun enterChannelWithRequest(
        isFromUser: Boolean,
        handler: app.listener.ErrorHandler?
    ) {
        // isFromUser is passed straight to sendCommand. enterChannel passes true, while
        // enterBlocking passes false.
        context.requestQueue.sendCommand(isFromUser, EnterChannelRequest(url)) { result ->
            handleEnterResponse(this, handler, result)
        }
    }

    private fun propagateResult(
        handler: app.listener.OpenChannelResultHandler?,
        channel: OpenChannel?,
        exception: ChatException?
    ) {
        CallbackUtils.dispatch(handler) { it.onResult(channel, exception) }
    }

    /**
     * updateUserData passes null for both optional values. Its request therefore carries a null
     * fourth argument and -1 as the fifth.
     */
    private fun updateChannel(
        userId: String,
        nickname: String?,
        channelType: Int?,
        handler: app.listener.ErrorHandler?
    ) {
        // The request with these five arguments is the ban: description and seconds, -1 for no end.
        context.requestQueue.send(BanRequest(true, url, userId, nickname, channelType ?: -1)) { response ->
            handleUpdateResponse(response, handler)
        }
    }

    private fun handleUpdateResponse(response: Response<*>, handler: app.listener.ErrorHandler?) {
        when (response) {
            is Response.Success -> CallbackUtils.dispatch(handler) { it.onError(null) }
            is Response.Failure -> CallbackUtils.dispatch(handler) { it.onError(response.error) }
        }
    }

    /**
     * The response value is expected to be a BaseCommand. Only participant_count is taken from its
     * JSON, and the channel is re-added to the entered-channel map before the handler runs.
     */
    private fun handleRefreshResponse(response: Response<*>, handler: app.listener.ErrorHandler?) {
        when (response) {
            is Response.Success -> {
                cacheChannel(this)
                val json = (response.value as BaseCommand).json
                json.getAsOrNull<Int>("participant_count")?.let { participantCount = it }
                CallbackUtils.dispatch(handler) { it.onError(null) }
            }
            is Response.Failure -> CallbackUtils.dispatch(handler) { it.onError(response.error) }
        }
    }
}
