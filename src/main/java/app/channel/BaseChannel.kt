/*
 * Holds the shared state of a chat channel (url, name, cover, data, freeze and ephemeral flags,
 * creation time, metadata and changelog sync point) and passes message, reaction, operator and
 * mute operations on to the session's message manager or request queue. readFromJson fills this
 * state from a server-style JSON object, and toJson writes the same keys back. The companion
 * serializer builds on that JSON form to turn a channel into bytes and back, going through the
 * client's channel manager. Operations report their outcome by handing it to a small companion
 * helper, which passes it to the caller's nullable handler with CallbackUtils.dispatch. Channel
 * identity is the url together with the creation time.
 */
package app.channel

import app.core.ChatClient
import app.error.ChatException
import app.listener.ErrorHandler
import app.listener.SessionEventHandler as FileMessageHandler
import app.listener.NamedEventHandler as FileMessageWithDataHandler
import app.listener.PeriodicEventHandler as FileMessageWithProgressHandler
import app.listener.MessageListHandler
import app.listener.MessagePageHandler
import app.handler.MuteInfoHandler
import app.listener.ReactionEventHandler
import app.listener.AckHandler as UserMessageHandler
import app.events.JsonAdapter
import app.log.Logger
import api.request.moderation.MuteUserRequest as GetMyMutedInfoRequest
import sdk.channel.operators.AddOperatorsRequest
import sdk.channel.operators.AddOperatorsWithParamsRequest as RemoveOperatorsRequest
import app.chat.core.AppSession
import app.util.Either
import app.util.MaxTimestampTracker
import app.util.Response
import app.util.TimestampedMap
import app.util.putValue
import app.util.HashCombiner
import app.util.MapUtils
import app.util.CallbackUtils
import app.util.toJsonObject
import app.util.wrapWithCallback
import app.util.wrapEventListener
import app.util.wrapProgressListener
import app.emoji.BaseMessage
import app.emoji.FileMessage
import app.emoji.MessageEvent
import app.emoji.UserMessage
import app.params.FileMessageCreateParams
import app.params.MessageChangeLogsParams
import app.params.MessageListParams2
import app.params.UserMessageCreateParams
import app.params.UserMessageUpdateParams
import app.chat.sender.User
import com.google.gson.JsonArray
import com.google.gson.JsonElement
import com.google.gson.JsonNull
import com.google.gson.JsonObject
import com.google.gson.JsonPrimitive
import java.io.File

/**
 * Subclasses supply getChannelInfo and myRole, and can extend parsing, JSON output, debug text and
 * operator handling through the open members.
 */
abstract class BaseChannel internal constructor(context: AppSession, obj: JsonObject) {

    companion object {
        /**
         * Handles the JSON side of serializeToBytes and deserialize; JsonAdapter does the
         * conversion between JSON and bytes.
         */
        private val serializer = object : JsonAdapter<BaseChannel?>() {
            override fun fromJsonObject(json: JsonObject): BaseChannel? {
                // A JSON object without a readable string channel_type gives null instead of a
                // channel, so deserialize can return null.
                val channelType = parseString(json, "channel_type") ?: return null
                // Builds the channel and stores it in the channel cache under the manager's lock.
                return ChatClient.getMainChecked(false).channelManager
                    .createChannelFromCache(ChannelType.from(channelType), json, true)
            }

            // A null channel is written as an empty JSON object.
            override fun toJsonObject(o: BaseChannel?): JsonObject = o?.toJson() ?: JsonObject()
        }

        fun deserialize(bytes: ByteArray): BaseChannel? = serializer.deserialize(bytes)

        /**
         * Maps the mute-info response onto the handler's six arguments. On success, a missing or
         * unparsable is_muted reads as false and each missing time field reads as -1. On failure
         * the handler gets false, a null description, -1 for all three times, and the error.
         */
        private fun applyUpdateResponse(
            handler: MuteInfoHandler?,
            response: Response<*>
        ) {
            when (response) {
                is Response.Success -> {
                    val jsonObj = response.value as JsonObject?
                    val isMuted: Boolean = (if (jsonObj != null) parseBoolean(jsonObj, "is_muted") else null) ?: false
                    val description: String? = parseString(jsonObj!!, "description")
                    val startAt: Long = parseLong(jsonObj, "start_at") ?: -1L
                    val endAt: Long = parseLong(jsonObj, "end_at") ?: -1L
                    val remainingDuration: Long = parseLong(jsonObj, "remaining_duration") ?: -1L
                    CallbackUtils.dispatch(handler) { it.onResult(isMuted, description, startAt, endAt, remainingDuration, null) }
                }
                is Response.Failure -> CallbackUtils.dispatch(handler) { it.onResult(false, null, -1L, -1L, -1L, response.error) }
            }
        }

        private fun parseString(jsonObj: JsonObject, key: String): String? =
            readValue(jsonObj, key, String::class.java) { it.asString }

        private fun parseLong(jsonObj: JsonObject, key: String): Long? =
            readValue(jsonObj, key, Long::class.javaObjectType) { it.asLong }

        private fun parseBoolean(jsonObj: JsonObject, key: String): Boolean? =
            readValue(jsonObj, key, Boolean::class.javaObjectType) { it.asBoolean }

        private fun parseJsonObject(jsonObj: JsonObject, key: String): JsonObject? =
            readValue(jsonObj, key, JsonObject::class.java) { JsonObject::class.java.cast(it) }

        // Primitives are converted with the given reader; nested objects and arrays are only cast to the target type.
        private fun <T : Any> readValue(jsonObj: JsonObject, key: String, type: Class<T>, read: (JsonElement) -> T): T? {
            // A missing key returns null without logging. A key that is present but holds JSON
            // null falls to the else branch and also returns null.
            if (!jsonObj.has(key)) return null
            return try {
                when (val element = jsonObj.get(key)) {
                    is JsonPrimitive -> convert(element, type, read)
                    is JsonObject, is JsonArray -> type.cast(element)
                    else -> null
                }
            } catch (e: Exception) {
                // A cast that fails, such as a nested object read as a String, is logged at debug
                // level and gives null rather than throwing to the caller.
                Logger.debug(e)
                null
            }
        }

        /**
         * Runs the reader on the element and turns any conversion failure into null. For example,
         * parseLong on the string "42" gives 42, but on "abc" it logs a warning and gives null. A
         * JsonNull element fails silently, which keeps readFromJson's metadata loop quiet for null
         * entries.
         */
        private fun <T : Any> convert(element: JsonElement, type: Class<T>, read: (JsonElement) -> T): T? {
            return try {
                read(element)
            } catch (e: Exception) {
                if (element !is JsonNull) {
                    Logger.warn("Json parse expected : " + type.simpleName + ", actual: " + element)
                }
                null
            }
        }

        /**
         * Success reaches the handler as onError(null), and a Failure passes its error.
         * removeOperators uses this helper; dispatchResponseWithError maps responses the same way
         * for addOperators.
         */
        private fun dispatchResponseOnly(handler: ErrorHandler?, response: Response<*>) {
            if (response is Response.Success) {
                CallbackUtils.dispatch(handler) { it.onError(null) }
            } else if (response is Response.Failure) {
                CallbackUtils.dispatch(handler) { it.onError(response.error) }
            }
        }

        private fun dispatchResponseWithError(handler: ErrorHandler?, response: Response<*>) {
            if (response is Response.Success) {
                CallbackUtils.dispatch(handler) { it.onError(null) }
            } else if (response is Response.Failure) {
                CallbackUtils.dispatch(handler) { it.onError(response.error) }
            }
        }

        /**
         * Forwards the message manager's result unchanged for resendUserMessage;
         * dispatchUpdateResult and dispatchUpdateByIdResult do the same for sendUserMessage and
         * updateUserMessage.
         */
        private fun dispatchMessageResult(handler: UserMessageHandler?, message: UserMessage?, e: ChatException?) {
            CallbackUtils.dispatch(handler) { it.onResult(message, e) }
        }

        private fun dispatchUpdateResult(handler: UserMessageHandler?, message: UserMessage?, e: ChatException?) {
            CallbackUtils.dispatch(handler) { it.onResult(message, e) }
        }

        private fun dispatchUpdateByIdResult(handler: UserMessageHandler?, message: UserMessage?, e: ChatException?) {
            CallbackUtils.dispatch(handler) { it.onResult(message, e) }
        }

        /**
         * Forwards the add-reaction outcome; dispatchReactionDeleteResult does the same for
         * deleteReaction.
         */
        private fun dispatchMessageEvent(handler: ReactionEventHandler?, event: MessageEvent?, e: ChatException?) {
            CallbackUtils.dispatch(handler) { it.onReactionEvent(event, e) }
        }

        private fun dispatchReactionDeleteResult(handler: ReactionEventHandler?, event: MessageEvent?, e: ChatException?) {
            CallbackUtils.dispatch(handler) { it.onReactionEvent(event, e) }
        }

        /**
         * Used by deleteMessage; dispatchDeleteByIdResult serves deleteMessageById in the same
         * way.
         */
        private fun dispatchErrorOnly(handler: ErrorHandler?, e: ChatException?) {
            CallbackUtils.dispatch(handler) { it.onError(e) }
        }

        private fun dispatchDeleteByIdResult(handler: ErrorHandler?, e: ChatException?) {
            CallbackUtils.dispatch(handler) { it.onError(e) }
        }

        /**
         * Passes the changelog page to the handler as is, including the token for the next page
         * and the hasMore flag.
         */
        private fun dispatchChangeLogsResult(
            handler: MessagePageHandler?,
            updatedMessages: List<BaseMessage>?,
            deletedMessageIds: List<Long>?,
            hasMore: Boolean,
            token: String?,
            e: ChatException?
        ) {
            CallbackUtils.dispatch(handler) { it.onResult(updatedMessages, deletedMessageIds, hasMore, token, e) }
        }

        private fun dispatchChangeLogsByTokenResult(
            handler: MessagePageHandler?,
            updatedMessages: List<BaseMessage>?,
            deletedMessageIds: List<Long>?,
            hasMore: Boolean,
            token: String?,
            e: ChatException?
        ) {
            CallbackUtils.dispatch(handler) { it.onResult(updatedMessages, deletedMessageIds, hasMore, token, e) }
        }

        private fun dispatchListResult(handler: MessageListHandler?, messages: List<BaseMessage>?, e: ChatException?) {
            CallbackUtils.dispatch(handler) { it.onResult(messages, e) }
        }
    }

    /**
     * Stored in milliseconds: readFromJson multiplies the seconds value by 1000, and toJson
     * divides it back. Together with url, it is the key used by equals and hashCode.
     */
    private var createdAtValue: Long = 0L
    /**
     * This class never sets the flag; it only prints it in toString and toDebugString.
     */
    var isDirty: Boolean = false
    private var isEphemeralInternal: Boolean = false
    private var isFrozenInternal: Boolean = false
    /**
     * The timestamp of the last operator update that tryUpdateOperators accepted. It starts at 0,
     * and readFromJson does not touch it.
     */
    private var operatorsUpdatedAt: Long = 0L
    internal val context: AppSession = context

    var url: String = ""
        private set
    var name: String = ""
        private set
    var coverUrl: String = ""
        private set
    var data: String = ""
        private set
    /**
     * Metadata entries kept together with the timestamps of the updates that set or removed them.
     */
    private val cachedMetaData: TimestampedMap<String, String> = TimestampedMap()
    /**
     * Fed by readFromJson and updateLastSyncedChangelogTs, and written out by toJson only when it
     * is above 0.
     */
    val lastSyncedChangelogTs: MaxTimestampTracker = MaxTimestampTracker(0L)

    /**
     * Every access reads through snapshot() instead of exposing cachedMetaData itself.
     */
    val metaData: Map<String, String> get() = cachedMetaData.snapshot()

    val createdAt: Long get() = createdAtValue

    var isFrozen: Boolean
        get() = isFrozenInternal
        set(frozen) {
            // Only the local flag changes here; no request is sent and the channel cache is not
            // updated.
            isFrozenInternal = frozen
        }

    fun isGroupChannel(): Boolean = this is GroupChannel

    /**
     * True only for GroupChannel instances whose is_ephemeral was false or absent when last
     * parsed.
     */
    val isNonEphemeralGroup: Boolean get() = isGroupChannel() && !isEphemeralInternal

    val isEphemeral: Boolean get() = isEphemeralInternal

    val isOpenChannel: Boolean get() = this is OpenChannel

    abstract fun getChannelInfo(): ChannelInfo

    /** The current user's role in this channel. */
    abstract val myRole: OperatorFilter

    /** Whether this channel's messages are kept in the local cache; only group channels are. */
    open val isMessageCacheSupported: Boolean get() = false

    /** A one-line description for logs. */
    fun toSummaryString(): String = "${channelType.value}:$url(name=$name, frozen=$isFrozen, ephemeral=$isEphemeral)"

    /**
     * Writes the channel to the channel cache only when the tracker reports that this timestamp
     * changed it, so a repeated timestamp causes no cache write.
     */
    fun updateLastSyncedChangelogTs(timestamp: Long) {
        val updated: Boolean = lastSyncedChangelogTs.update(timestamp)
        if (updated) {
            context.channelCacheManager.upsertChannel(this, false)
        }
    }

    /**
     * Accepts only strictly newer timestamps. With operatorsUpdatedAt at 100, a call with 100
     * returns false, and a call with 150 returns true and stores 150. The base class keeps only
     * the timestamp and ignores the list. The lock makes the compare and the write one step across
     * threads.
     */
    @Synchronized
    open fun tryUpdateOperators(operators: List<User>, updatedAt: Long): Boolean {
        if (updatedAt <= operatorsUpdatedAt) return false
        operatorsUpdatedAt = updatedAt
        return true
    }

    fun deleteMetaData(keys: List<String>, timestamp: Long) {
        // An empty key list returns before the map is touched, so its timestamp has no effect.
        if (keys.isEmpty()) return
        cachedMetaData.removeAll(keys, timestamp)
    }

    fun addMetaData(metaDataMap: Map<String, String>, timestamp: Long) {
        // An empty map returns early, so its timestamp is never recorded.
        if (metaDataMap.isEmpty()) return
        cachedMetaData.putAll(metaDataMap, timestamp)
    }

    fun removeOperators(userIds: Collection<String>, handler: ErrorHandler?) {
        // An empty id list is reported as success (onError(null)) right away, without sending a
        // request.
        if (userIds.isEmpty()) {
            CallbackUtils.dispatch(handler) { it.onError(null) }
            return
        }
        // The request identifies the channel by whether it is open, by its url, and by the
        // session's subscription.
        val removeOperatorsRequest = RemoveOperatorsRequest(isOpenChannel, url, userIds, context.subscription)
        context.requestQueue.send(removeOperatorsRequest) { response ->
            dispatchResponseOnly(handler, response)
        }
    }

    fun addOperators(userIds: Collection<String>, handler: ErrorHandler?) {
        // The same empty-list shortcut as removeOperators: success is reported and no request goes
        // out.
        if (userIds.isEmpty()) {
            CallbackUtils.dispatch(handler) { it.onError(null) }
            return
        }
        val addOperatorsRequest = AddOperatorsRequest(isOpenChannel, url, userIds, context.subscription)
        context.requestQueue.send(addOperatorsRequest) { response ->
            dispatchResponseWithError(handler, response)
        }
    }

    private fun resendFileMessageInternal(fileMessage: FileMessage, file: File?, handler: FileMessageHandler?): FileMessage? {
        // FileMessageWithProgressHandler is checked first, so a handler that matches both
        // interfaces gets wrapEventListener. A null handler stays null, and any other handler is
        // wrapped with wrapWithCallback.
        val wrappedHandler: FileMessageHandler? = when (handler) {
            is FileMessageWithProgressHandler -> handler.wrapEventListener()
            is FileMessageWithDataHandler -> handler.wrapProgressListener()
            null -> null
            else -> handler.wrapWithCallback()
        }
        // Returns whatever the message manager's resendFileMessage returns, which may be null.
        return context.messageManager.resendFileMessage(this, fileMessage, file, wrappedHandler)
    }

    private fun sendFileMessageInternal(params: FileMessageCreateParams, handler: FileMessageHandler?): FileMessage? {
        // Uses the same handler wrapping as resendFileMessageInternal; change both together so
        // sending and resending report the same way.
        val wrappedHandler: FileMessageHandler? = when (handler) {
            is FileMessageWithProgressHandler -> handler.wrapEventListener()
            is FileMessageWithDataHandler -> handler.wrapProgressListener()
            null -> null
            else -> handler.wrapWithCallback()
        }
        return context.messageManager.sendFileMessage(this, params, wrappedHandler)
    }

    fun resendFileMessage(fileMessage: FileMessage, file: File?, handler: FileMessageHandler?): FileMessage? {
        return this.resendFileMessageInternal(fileMessage, file, handler)
    }

    fun sendFileMessage(params: FileMessageCreateParams, handler: FileMessageHandler?): FileMessage? {
        // The message manager receives params.copy() here, not the caller's params object.
        val sendFileMessageParams = params.copy()
        return sendFileMessageInternal(sendFileMessageParams, handler)
    }

    fun resendUserMessage(userMessage: UserMessage, handler: UserMessageHandler?): UserMessage {
        // Returns the message object straight from the message manager; the final outcome reaches
        // the handler later through dispatchMessageResult.
        return context.messageManager.resendUserMessage(this, userMessage) { message, e ->
            dispatchMessageResult(handler, message, e)
        }
    }

    fun sendUserMessage(params: UserMessageCreateParams, handler: UserMessageHandler?): UserMessage {
        val sendUserMessageParams = params.copy()
        // Returns the manager's message at once, while the send outcome arrives later through
        // dispatchUpdateResult.
        return context.messageManager.sendUserMessage(this, sendUserMessageParams) { message, e ->
            dispatchUpdateResult(handler, message, e)
        }
    }

    fun updateUserMessage(messageId: Long, params: UserMessageUpdateParams, handler: UserMessageHandler?) {
        context.messageManager.updateUserMessage(this, messageId, params.copy()) { message, e ->
            dispatchUpdateByIdResult(handler, message, e)
        }
    }

    fun addReaction(
        message: BaseMessage,
        key: String,
        handler: ReactionEventHandler?
    ) {
        // The manager always receives a non-null listener, even when handler is null. That
        // listener forwards each event through dispatchMessageEvent.
        context.messageManager.addReaction(this, message, key, object : ReactionEventHandler {
            override fun onReactionEvent(reactionEvent: MessageEvent?, e: ChatException?) {
                dispatchMessageEvent(handler, reactionEvent, e)
            }
        })
    }

    fun deleteReaction(
        message: BaseMessage,
        key: String,
        handler: ReactionEventHandler?
    ) {
        // The same listener wrapping as addReaction, routed through dispatchReactionDeleteResult.
        context.messageManager.deleteReaction(this, message, key, object : ReactionEventHandler {
            override fun onReactionEvent(reactionEvent: MessageEvent?, e: ChatException?) {
                dispatchReactionDeleteResult(handler, reactionEvent, e)
            }
        })
    }

    fun deleteMessage(message: BaseMessage, handler: ErrorHandler?) {
        // Only the message's id is used, so this makes the same manager call as deleteMessageById.
        context.messageManager.deleteMessage(this, message.messageId) { e ->
            dispatchErrorOnly(handler, e)
        }
    }

    fun deleteMessageById(messageId: Long, handler: ErrorHandler?) {
        context.messageManager.deleteMessage(this, messageId) { e ->
            dispatchDeleteByIdResult(handler, e)
        }
    }

    fun getMessageChangeLogsSinceTimestamp(timestamp: Long, params: MessageChangeLogsParams, handler: MessagePageHandler?) {
        // Either.EitherRight selects a timestamp starting point; the token overload below passes
        // Either.Credentials.
        context.messageManager.getMessageChangeLogs(this, Either.EitherRight(timestamp), params.copy()) { updatedMessages, deletedMessageIds, hasMore, token, e ->
            dispatchChangeLogsResult(handler, updatedMessages, deletedMessageIds, hasMore, token, e)
        }
    }

    fun getMessageChangeLogsSinceToken(token: String?, params: MessageChangeLogsParams, handler: MessagePageHandler?) {
        // A null token is passed as an empty Either.Credentials and is not replaced by a timestamp.
        context.messageManager.getMessageChangeLogs(this, Either.Credentials(token.orEmpty()), params.copy()) { updatedMessages, deletedMessageIds, hasMore, nextToken, e ->
            dispatchChangeLogsByTokenResult(handler, updatedMessages, deletedMessageIds, hasMore, nextToken, e)
        }
    }

    fun getMessagesByTimestamp(timestamp: Long, params: MessageListParams2, handler: MessageListHandler?) {
        // Uses the same Either.EitherRight timestamp starting point as
        // getMessageChangeLogsSinceTimestamp.
        context.messageManager.getMessages(this, Either.EitherRight(timestamp), params.copy()) { messages, e ->
            dispatchListResult(handler, messages, e)
        }
    }

    fun getMyMutedInfo(handler: MuteInfoHandler?) {
        // The result is unpacked by applyUpdateResponse, which fills in defaults for any missing
        // fields.
        val getMyMutedInfoRequest = GetMyMutedInfoRequest(isOpenChannel, url, context.subscription)
        context.requestQueue.send(getMyMutedInfoRequest) { response ->
            applyUpdateResponse(handler, response)
        }
    }

    /**
     * Two channels are equal when url and creation time match, whatever their other fields or
     * subclass. hashCode combines the same two values, so the two stay consistent for use in sets
     * and maps.
     */
    override fun equals(other: Any?): Boolean {
        if (other !is BaseChannel) {
            return false
        }
        return url == other.url && createdAtValue == other.createdAtValue
    }

    /**
     * Any channel that is not an OpenChannel reports GROUP, including every subclass other than
     * OpenChannel.
     */
    val channelType: ChannelType get() = if (isOpenChannel) ChannelType.OPEN else ChannelType.GROUP

    override fun hashCode(): Int = HashCombiner.hashAll(url, createdAtValue)

    /**
     * Goes through the serializer's toJsonObject, which is toJson, so the bytes carry exactly the
     * keys toJson writes.
     */
    fun serializeToBytes(): ByteArray = serializer.serialize(this)

    /**
     * Every scalar field is overwritten. A missing key resets url, name, coverUrl and data to ""
     * and both flags to false, so a partial object clears those values. For example, created_at
     * 1234 is stored as 1234000.
     */
    open fun readFromJson(obj: JsonObject) {
        url = parseString(obj, "channel_url") ?: ""
        name = parseString(obj, "name") ?: ""
        createdAtValue = (parseLong(obj, "created_at") ?: 0L) * 1000L
        coverUrl = parseString(obj, "cover_url") ?: ""
        data = parseString(obj, "data") ?: ""
        isFrozenInternal = parseBoolean(obj, "freeze") ?: false
        isEphemeralInternal = parseBoolean(obj, "is_ephemeral") ?: false
        // Goes through the tracker's update instead of assigning, and an absent key is passed as
        // 0.
        lastSyncedChangelogTs.update(parseLong(obj, "last_synced_changelog_ts") ?: 0L)
        // Metadata is applied only when both metadata and ts are present; otherwise the existing
        // entries are left as they are.
        if (obj.has("metadata") && obj.has("ts")) {
            val meta = parseJsonObject(obj, "metadata") ?: JsonObject()
            val map = LinkedHashMap<String, String>()
            for ((key, value) in meta.entrySet()) {
                // Each value is converted on its own. A number such as 5 becomes "5", while null
                // or nested values convert to null and putIfNotNull leaves them out.
                MapUtils.putIfNotNull(map, key, convert(value, String::class.java) { it.asString })
            }
            val ts = parseLong(obj, "ts") ?: 0L
            addMetaData(map, ts)
        }
    }

    override fun toString(): String {
        // Includes operatorsUpdatedAt, which the open toDebugString leaves out.
        return "BaseChannel{createdAt=" + createdAtValue + ", url='" + url + "', name='" + name + "', coverUrl='" + coverUrl + '\'' + ", lastSyncedChangeLogTs=" + lastSyncedChangelogTs.get() + ", data='" + data + "', isFrozen=" + isFrozenInternal + ", isEphemeral=" + isEphemeralInternal + ", isDirty=" + isDirty + ", _cachedMetaData=" + cachedMetaData + ", operatorsUpdatedAt='" + operatorsUpdatedAt + "'}"
    }

    open fun toDebugString(): String {
        return "BaseChannel{createdAt=" + createdAtValue + ", url='" + url + "', name='" + name + "', coverUrl='" + coverUrl + '\'' + ", lastSyncedChangeLogTs=" + lastSyncedChangelogTs.get() + ", data='" + data + "', isFrozen=" + isFrozenInternal + ", isEphemeral=" + isEphemeralInternal + ", isDirty=" + isDirty + ", _cachedMetaData=" + cachedMetaData + "}"
    }

    open fun toJson(): JsonObject {
        val obj = JsonObject()
        obj.addProperty("channel_url", url)
        obj.addProperty("name", name)
        // Converts back to seconds, so created_at 1234 read in as 1234000 is written out as 1234
        // again.
        obj.addProperty("created_at", createdAt / 1000L)
        obj.addProperty("cover_url", coverUrl)
        obj.addProperty("data", data)
        obj.addProperty("freeze", isFrozen)
        obj.addProperty("is_ephemeral", isEphemeral)
        val lastSyncedTs: Long = lastSyncedChangelogTs.get()
        // A zero value is omitted, which readFromJson reads back as 0 anyway.
        if (lastSyncedChangelogTs.get() > 0L) {
            obj.putValue("last_synced_changelog_ts", lastSyncedTs)
        }
        val metaDataMap = cachedMetaData.snapshot()
        // metadata and ts are written only together and only when there are entries, matching
        // readFromJson's need for both keys.
        if (metaDataMap.isNotEmpty()) {
            obj.add("metadata", metaDataMap.toJsonObject())
            // The latest timestamp held by the map is written as ts, and readFromJson later
            // applies all entries under it.
            obj.addProperty("ts", cachedMetaData.latestTimestamp())
        }
        return obj
    }
}
