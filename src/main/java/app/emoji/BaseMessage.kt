/*
 * Models a chat message and converts it to and from JSON. A message is built from server or cache
 * JSON, from a command, or from create params while it is being sent. Most readable fields resolve
 * in a fixed order: the create params first, then the scheduled params, then the values stored
 * from JSON. toJson writes these resolved values back under the same keys the JSON constructor
 * reads, and the companion serializer turns that JSON into bytes. Reactions and meta arrays are
 * lists that are locked on themselves, so callers get snapshot copies. Reaction, parent and thread
 * events are merged through the apply methods.
 */
package app.emoji

import android.util.Log
import app.core.ChatClient
import app.channel.BaseChannel
import app.channel.ChannelType
import app.channel.GroupChannel
import app.channel.OperatorFilter
import app.events.JsonAdapter
import app.chat.core.AppSession
import app.chat.command.BaseCommand
import app.chat.sender.Sender
import app.chat.sender.User
import app.log.Logger
import app.message.filter.MessagePayloadFilter
import app.params.BaseMessageCreateParams
import app.params.FileMessageCreateParams
import app.params.ScheduledUserMessageCreateParams
import app.params.UserMessageCreateParams
import app.scheduled.ScheduledInfo
import app.util.HashCombiner
import app.util.getAsOrNull
import app.util.putNonEmptyCollection
import app.util.putValue
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import d.m.a.v.w.inbound.Command

/**
 * Base of UserMessage, FileMessage and AdminMessage. The companion picks which one to build from a
 * type string or from the params class.
 */
abstract class BaseMessage {
    /**
     * Holds the factories that choose the subclass, the byte serializer, and the sets of error
     * codes that decide retry and auto-resend.
     */
    companion object {
        /**
         * The error codes that make a failed message retryable: each is a failure of the
         * connection or of the server rather than of the message itself.
         */
        private val MESSAGE_TYPES = setOf(
            800101,
            800120,
            800180,
            800200,
            800210,
            800400
        )

        /**
         * Each code here also appears in MESSAGE_TYPES: the failures that a reconnect cures, so a
         * message failed with one of them is resent automatically.
         */
        val reconnectCodes = setOf(
            800101, 800200, 800210
        )

        /**
         * Turns a message into bytes and back through its JSON form. fromJsonObject rebuilds the
         * message with the same factory that cache JSON uses.
         */
        private val serializer = object : JsonAdapter<BaseMessage?>() {
            override fun fromJsonObject(json: JsonObject): BaseMessage? {
                // JSON with no string channel_url gives null rather than a message with no
                // channel.
                val channelUrl = json.getAsOrNull<String>("channel_url") ?: return null
                // A missing channel type is passed on as null, which createMessage stores as GROUP.
                val channelType = json.getAsOrNull<String>("channel_type")?.let { ChannelType.from(it) }
                // The session comes from ChatClient.main, not from a caller. So every message that
                // is deserialized or cloned is bound to that session.
                return createMessage(ChatClient.main.context, json, channelUrl, channelType)
            }

            // A null message is written as an empty object. Reading that object back gives null,
            // because it has no channel_url.
            override fun toJsonObject(o: BaseMessage?): JsonObject = o?.toJson() ?: JsonObject()
        }

        /**
         * False when the user or its id is null. Otherwise the check is left to isSameUser.
         */
        internal fun belongsTo(message: BaseMessage?, user: User?): Boolean {
            val userId = user?.userId
                ?: return false
            return isSameUser(message, userId)
        }

        /**
         * An empty id never matches, and neither does a null message or a null sender. For
         * example, "" against a sender "u1" is false, and "u1" against sender "u1" is true.
         */
        internal fun isSameUser(message: BaseMessage?, userId: String): Boolean {
            return userId.isEmpty()
                .not() && message?.sender?.let {
                userId == it.userId
            } ?: false
        }

        internal fun deserialize(bytes: ByteArray?): BaseMessage? {
            return serializer.deserialize(bytes)
        }

        @JvmStatic
        internal fun clone(msg: BaseMessage): BaseMessage? {
            return createMessage(ChatClient.main.context, msg.toJson(), msg.channelUrl, msg.channelType)
        }

        /**
         * Only a BaseCommand carries message JSON. The command's type code picks the subclass, and
         * a message built from a command is marked SUCCEEDED.
         */
        internal fun createMessage(context: AppSession, command: Command?): BaseMessage? {
            if (command !is BaseCommand) return null

            val messageCommand: BaseCommand = command
            return createByType(context, messageCommand.commandType.command, messageCommand.json)?.also {
                it.sendingStatus = SendingStatus.SUCCEEDED
            }
        }

        /**
         * Writes channel_url and channel_type into the caller's object before parsing, so the
         * passed JSON is changed. A null channel type is stored as GROUP.
         */
        internal fun createMessage(context: AppSession, obj: JsonObject, channelUrl: String, channelType: ChannelType?): BaseMessage? {
            obj.addProperty("channel_url", channelUrl)
            obj.addProperty("channel_type", (channelType?.value ?: ChannelType.GROUP.value))

            // Only a primitive can be read as a string; an object or array gives no type.
            val type: String? = obj.getAsOrNull<String>("type")

            return if (type != null) {
                createByType(context, type, obj)
            } else {
                Logger.dev("createMessage() with unknown message type : $obj")
                return null
            }
        }

        /**
         * The when has no else branch. It compiles only because these two params classes cover
         * every subtype, so each new params subtype needs a branch here.
         */
        internal fun createMessage(
            context: AppSession,
            channel: BaseChannel,
            params: BaseMessageCreateParams
        ): BaseMessage {
            return when (params) {
                is UserMessageCreateParams -> UserMessage(context, channel, params)
                is FileMessageCreateParams -> FileMessage(context, channel, params)
            }

        }

        /**
         * Exposes the private retryable-code set to internal callers without letting them rebind
         * it.
         */
        internal fun retryErrorCodes(): Set<Int> {
            return MESSAGE_TYPES
        }

        /**
         * Maps a wire type code to a subclass. An unknown code, or an exception from a
         * constructor, is logged and gives null. So one bad payload cannot stop a caller that is
         * processing many of them.
         */
        private fun createByType(context: AppSession, messageType: String, payload: JsonObject): BaseMessage? {
            var message: BaseMessage? = null

            try {
                when (messageType) {

                    /*
                     * USER, ADMIN message
                     */

                    "MESG", "MEDI" -> {
                        message = UserMessage(context, payload)
                    }

                    "FILE", "FEDI" -> {
                        message = FileMessage(context, payload)
                    }

                    "ADMM", "BRDM", "AEDI" -> {
                        message = AdminMessage(context, payload)
                    }

                    else -> {
                        Logger.dev("Discard a command: $messageType")
                    }
                }
            } catch (e: Exception) {
                // The log line includes the full payload, so the failing JSON can be seen next to
                // the stack trace.
                Logger.debug("createMessage() exception=" + Log.getStackTraceString(e) + " messageType=" + messageType + ", payload=" + payload)
            }

            return message
        }
    }

    /**
     * Reading it before assignment throws UninitializedPropertyAccessException.
     */
    internal lateinit var context: AppSession

    /**
     * The raw fields hold what came from JSON or a setter. The public getters below read them only
     * when neither the create params nor the scheduled params supply a value.
     */
    private var storedText: String = ""
    private var rawData: String = ""
    private var rawCustomType: String = ""
    private var rawMentionedMessageTemplate: String? = null
    private var rawMentionType: MentionType = MentionType.USERS
    private var rawParentMessageId: Long = 0L
    private var rawReplyToChannel: Boolean = false
    private var rawAppleCriticalAlertOptions: AppleCriticalAlertOptions? = null
    /**
     * -1 marks a message whose JSON gave no survival time.
     */
    private var messageSurvivalSecondsValue = -1

    var messageId: Long = 0L
        protected set

    /**
     * Open, so a subclass can supply the id from elsewhere. The base class returns the stored
     * reqId.
     */
    open val requestId: String
        get() = reqId

    private var reqId: String = ""

    var channelUrl: String = ""
        protected set

    var channelType: ChannelType = ChannelType.GROUP
        protected set

    /**
     * Unlike the other timestamps, this has a public setter.
     */
    var createdAt: Long = 0L

    var updatedAt: Long = 0L
        protected set

    open var sender: Sender? = null

    open var errorCode: Int = 0

    /** Whether the sender was an operator of the channel when the message was sent. */
    var isOperator: Boolean = false

    var isSilent: Boolean = false
        private set

    var isGlobalBlocked: Boolean = false
        private set

    var forceUpdateLastMessage: Boolean = false
        private set

    /**
     * Written by toJson and read back by the JSON constructor, so the flag survives caching.
     */
    var isAutoResendRegistered: Boolean = false

    var threadInfo: ThreadInfo? = null
        private set

    var ogMetaData: OgMetaData? = null
        private set

    var parentMessage: BaseMessage? = null
        private set

    private val mentionedUserIdList: MutableList<String> = mutableListOf()
    private val mentionedUserList: MutableList<User> = mutableListOf()

    private val reactionList: MutableList<Reaction> = mutableListOf()
    private val metaArrayList: MutableList<MessageMetaArray> = mutableListOf()
    /**
     * Only the JSON constructor assigns it, through ScheduledInfo.fromJson. Its params take second
     * place in every resolving getter.
     */
    protected var scheduledInfo: ScheduledInfo? = null
        private set
    private var messageEvents: MessageEvents? = null

    var command: String = ""
        internal set

    var timestamp: Long = 0L
        protected set

    protected var label: String = ""
    var autoRefresh = false
    var hidden = false
    var memberCount = 0

    /**
     * This constructor leaves context unset. A message built here must have context assigned
     * before isMentioned, mentionedUsers or resolveLastMessage is read.
     */
    internal constructor(channelUrl: String, messageId: Long, createdAt: Long) {
        this.channelUrl = channelUrl
        this.messageId = messageId
        this.createdAt = createdAt
    }

    /**
     * Builds the message from the server's (or the cache's) JSON; every key [toJson] writes is
     * read back here.
     */
    internal constructor(context: AppSession, obj: JsonObject) {
        this.context = context
        channelUrl = obj.getAsOrNull<String>("channel_url") ?: ""
        channelType = obj.getAsOrNull<String>("channel_type")?.let { ChannelType.from(it) } ?: ChannelType.GROUP
        // Both key spellings are accepted. req_id is tried first, and it is the one toJson writes.
        reqId = obj.getAsOrNull<String>("req_id") ?: obj.getAsOrNull<String>("request_id") ?: ""
        // message_id takes precedence over msg_id, and created_at over ts. An id of 0 means the
        // server has not assigned one yet.
        messageId = obj.getAsOrNull<Long>("message_id") ?: obj.getAsOrNull<Long>("msg_id") ?: 0L
        rawParentMessageId = obj.getAsOrNull<Long>("parent_message_id") ?: 0L
        createdAt = obj.getAsOrNull<Long>("created_at") ?: obj.getAsOrNull<Long>("ts") ?: 0L
        updatedAt = obj.getAsOrNull<Long>("updated_at") ?: 0L
        storedText = obj.getAsOrNull<String>("message") ?: ""
        rawData = obj.getAsOrNull<String>("data") ?: ""
        rawCustomType = obj.getAsOrNull<String>("custom_type") ?: ""
        rawMentionType = MentionType.from(obj.getAsOrNull<String>("mention_type"))
        rawMentionedMessageTemplate = obj.getAsOrNull<String>("mentioned_message_template")
        // A missing value becomes -1, the same default the field starts with.
        messageSurvivalSecondsValue = obj.getAsOrNull<Int>("message_survival_seconds") ?: -1
        isGlobalBlocked = obj.getAsOrNull<Boolean>("is_global_block") ?: false
        errorCode = obj.getAsOrNull<Int>("error_code") ?: 0
        threadInfo = obj.getAsOrNull<JsonObject>("thread_info")?.let { ThreadInfo(context, it) }
        isOperator = obj.getAsOrNull<Boolean>("is_op_msg") ?: false
        // A message from the server carries no request state: it has been delivered.
        sendingStatus = obj.getAsOrNull<String>("request_state")?.let { SendingStatus.fromValue(it) } ?: SendingStatus.SUCCEEDED
        rawReplyToChannel = obj.getAsOrNull<Boolean>("is_reply_to_channel") ?: false
        sender = obj.getAsOrNull<JsonObject>("user")?.let { Sender(context, it) }
        // Entries that are not strings are skipped instead of failing the whole message.
        obj.getAsOrNull<JsonArray>("mentioned_user_ids")?.forEach { id -> id.getAsOrNull<String>()?.let { mentionedUserIdList.add(it) } }
        obj.getAsOrNull<JsonArray>("mentioned_users")?.forEach { user ->
            user.getAsOrNull<JsonObject>()?.let { mentionedUserList.add(User(context, it)) }
        }
        obj.getAsOrNull<JsonArray>("reactions")?.forEach { reaction ->
            reaction.getAsOrNull<JsonObject>()?.let { reactionList.add(Reaction(it)) }
        }
        // An entry without a string key is dropped. A missing value array becomes an empty list,
        // and any values that are not strings are left out.
        obj.getAsOrNull<JsonArray>("sorted_metaarray")?.forEach { element ->
            val meta = element.getAsOrNull<JsonObject>() ?: return@forEach
            val key = meta.getAsOrNull<String>("key") ?: return@forEach
            val values = meta.getAsOrNull<JsonArray>("value")?.mapNotNull { it.getAsOrNull<String>() } ?: emptyList()
            metaArrayList.add(MessageMetaArray(key, values))
        }
        ogMetaData = obj.getAsOrNull<JsonObject>("og_tag")?.let { OgMetaData(it) }
        rawAppleCriticalAlertOptions = obj.getAsOrNull<JsonObject>("apple_critical_alert_options")
            ?.let { AppleCriticalAlertOptions.fromJson(it) }
        // The parent is parsed recursively with this message's channel. It is null when the nested
        // JSON has no type that createByType knows.
        parentMessage = obj.getAsOrNull<JsonObject>("parent_message_info")?.let {
            createMessage(context, it, channelUrl, channelType)
        }
        isAutoResendRegistered = obj.getAsOrNull<Boolean>("auto_resend_registered") ?: false
        // Reads from the whole object, not a nested key, which matches scheduledInfo.addToJson
        // writing into the top-level object in toJson.
        scheduledInfo = ScheduledInfo.fromJson(obj)
        isSilent = obj.getAsOrNull<Boolean>("silent") ?: false
        forceUpdateLastMessage = obj.getAsOrNull<Boolean>("force_update_last_message") ?: false
        messageEvents = obj.getAsOrNull<JsonObject>("message_events")?.let { MessageEvents(it) }
    }

    /**
     * Delegating with an empty object sets every field to its default first. The lines below then
     * fill in the channel, sender and request state of a message that is still being sent.
     */
    internal constructor(
        context: AppSession,
        channel: BaseChannel,
        requestId: String,
        createdAt: Long,
        sender: Sender?,
        sendingStatus: SendingStatus
    ) : this(context, JsonObject()) {
        channelUrl = channel.url
        channelType = channel.channelType
        this.reqId = requestId
        this.createdAt = createdAt
        this.sender = sender
        // Records whether the sender was an operator at send time, taken from the role this client
        // holds in the channel.
        isOperator = channel.myRole == OperatorFilter.OPERATOR
        this.sendingStatus = sendingStatus
    }

    /** The params the message is being sent with; null once it came from the server. */
    internal open val messageCreateParams: BaseMessageCreateParams?
        get() = null

    /**
     * Each constructor overwrites this default.
     */
    open var sendingStatus: SendingStatus = SendingStatus.NONE

    /**
     * Follows the same params, then scheduled params, then stored order as the other fields, so
     * the setter below does not change what a message that has params reports.
     */
    val appleCriticalAlertOptions: AppleCriticalAlertOptions?
        get() = messageCreateParams?.appleCriticalAlertOptions
            ?: scheduledInfo?.getScheduledParams()?.appleCriticalAlertOptions
            ?: rawAppleCriticalAlertOptions

    /**
     * Null is ignored, so the stored options can be replaced but not cleared.
     */
    fun setAppleCriticalAlertOptions(options: AppleCriticalAlertOptions?) {
        if (options == null) return

        rawAppleCriticalAlertOptions = options
    }

    /** The text: of the params it is sent with, else of the scheduled params, else as stored. */
    protected val rawMessage: String
        get() = (messageCreateParams as? UserMessageCreateParams)?.message
            ?: (scheduledInfo?.getScheduledParams() as? ScheduledUserMessageCreateParams)?.message
            ?: storedText

    open val message: String
        get() = rawMessage

    /**
     * For example, params with data "x" give "x" even if the stored data is "y". Only when neither
     * params source has data is the stored value used.
     */
    val data: String
        get() = messageCreateParams?.data
            ?: scheduledInfo?.getScheduledParams()?.data
            ?: rawData

    val customType: String
        get() = messageCreateParams?.customType
            ?: scheduledInfo?.getScheduledParams()?.customType
            ?: rawCustomType

    val mentionType: MentionType
        get() = messageCreateParams?.mentionType
            ?: scheduledInfo?.getScheduledParams()?.mentionType
            ?: rawMentionType

    /**
     * Unlike the other fields, the scheduled params are not consulted here.
     */
    val mentionedMessageTemplate: String?
        get() = (messageCreateParams as? UserMessageCreateParams)?.mentionedMessageTemplate
            ?: rawMentionedMessageTemplate

    /** How the push notification of a message this device sends is delivered. */
    val pushTriggerOption: PushTriggerOption
        get() = messageCreateParams?.pushNotificationDeliveryOption ?: PushTriggerOption.DEFAULT

    /**
     * 0 when neither the params nor the JSON gave a parent, and isReply below relies on that.
     */
    val parentMessageId: Long
        get() = messageCreateParams?.parentMessageId ?: rawParentMessageId

    /** A reply in a thread. */
    val isReply: Boolean
        get() = parentMessageId > 0L

    val isReplyToChannel: Boolean
        get() = messageCreateParams?.replyToChannel ?: rawReplyToChannel

    /**
     * 메시지 지속 시간
     */
    open val messageSurvivalSeconds: Int
        get() = messageSurvivalSecondsValue

    val scheduledAt: Long?
        get() = scheduledInfo?.scheduledAt

    /**
     * The user's own message never counts as a mention. A channel mention counts for everyone
     * else, even with no current user. Otherwise the current user id must appear among
     * mentionedUsers, so with no current user the result is false.
     */
    val isMentioned: Boolean
        get() {
            val currentUser = context.subscription
            if (belongsTo(this, currentUser)) return false
            if (mentionType != MentionType.CHANNEL) {
                return mentionedUsers.any { it.userId == currentUser?.userId }
            }
            return true
        }

    // 스레드 답글이 달린 원본 메시지인지 여부
    fun hasThread(): Boolean {
        if (messageId > 0L && parentMessageId == 0L) {
            val lastRepliedAt = threadInfo?.lastRepliedAt
            if (lastRepliedAt != null && lastRepliedAt > 0L) return true
        }
        return false
    }

    /**
     * A failed message that a reconnect cures: retryable, FAILED, and its error code is one of
     * [reconnectCodes].
     */
    val isAutoResendable: Boolean
        get() = isRetryable() && sendingStatus == SendingStatus.FAILED && errorCode in reconnectCodes

    /**
     * Only messages that still hold their create params can be retried. A CANCELED one always can,
     * and a FAILED one only when its code is in MESSAGE_TYPES. For example, FAILED with 800400 is
     * retryable but not auto-resendable, while 800200 is both.
     */
    open fun isRetryable(): Boolean {
        val hasParams = (messageCreateParams != null)
        val isCanceled = sendingStatus == SendingStatus.CANCELED
        val isRetryableError = sendingStatus == SendingStatus.FAILED && errorCode in MESSAGE_TYPES
        return hasParams && (isCanceled || isRetryableError)
    }

    /**
     * The bytes are the JSON from toJson, so a subclass's toJson override also decides what is
     * cached.
     */
    fun serializeToBytes(): ByteArray = serializer.serialize(this)

    /**
     * Writes the resolved getter values, not the raw fields. A message still being sent therefore
     * stores its params' text, data and options, and these come back as raw values when read. The
     * create params themselves are not written.
     */
    open fun toJson(): JsonObject {
        return JsonObject().apply {
            addProperty("channel_url", channelUrl)
            addProperty("channel_type", channelType.value)
            putValue("req_id", requestId)
            addProperty("message_id", messageId)
            addProperty("parent_message_id", parentMessageId)
            addProperty("created_at", createdAt)
            addProperty("updated_at", updatedAt)
            addProperty("message", message)
            addProperty("data", data)
            addProperty("custom_type", customType)
            addProperty("mention_type", mentionType.value)
            putValue("mentioned_message_template", mentionedMessageTemplate)
            addProperty("message_survival_seconds", messageSurvivalSeconds)
            addProperty("is_global_block", isGlobalBlocked)
            addProperty("error_code", errorCode)
            putValue("thread_info", threadInfo?.toJson())
            addProperty("is_op_msg", isOperator)
            addProperty("request_state", sendingStatus.value)
            addProperty("is_reply_to_channel", isReplyToChannel)
            putValue("user", sender?.toJson())
            // Writes the stored id and user lists, not the getters. Params values and member
            // refreshes are not persisted.
            putNonEmptyCollection("mentioned_user_ids", mentionedUserIdList.toList())
            putNonEmptyCollection("mentioned_users", mentionedUserList.toList().map { it.toJson() })
            putNonEmptyCollection("reactions", reactions.map { it.toJson() })
            putNonEmptyCollection("sorted_metaarray", metaArrays.map { it.toJsonObject() })
            putValue("og_tag", ogMetaData?.toJsonObject())
            // The resolved options are written, so a round trip stores them in
            // rawAppleCriticalAlertOptions.
            putValue("apple_critical_alert_options", appleCriticalAlertOptions?.toJson())
            putValue("parent_message_info", parentMessage?.toJson())
            addProperty("auto_resend_registered", isAutoResendRegistered)
            // The scheduled data goes in as top-level keys, where ScheduledInfo.fromJson looks for
            // them.
            scheduledInfo?.addToJson(this)
            addProperty("silent", isSilent)
            addProperty("force_update_last_message", forceUpdateLastMessage)
            putValue("message_events", messageEvents?.toJson())
        }
    }

    /**
     * Drops the excluded parts for good, and later events cannot bring them back. Meta arrays that
     * come from create params are not affected.
     */
    open fun applyMessageFilter(filter: MessagePayloadFilter) {
        if (!filter.includeMetaArray) synchronized(metaArrayList) { metaArrayList.clear() }
        if (!filter.includeReactions) synchronized(reactionList) { reactionList.clear() }
        if (!filter.includeThreadInfo) threadInfo = null
        if (!filter.includeParentMessageInfo) parentMessage = null
    }

    /**
     * Order: the params' ids, then the scheduled params' ids without nulls. After that, a message
     * from the server takes its ids from mentionedUsers, skipping empty ones, and any other
     * message uses its stored id list.
     */
    val mentionedUserIds: List<String>
        get() {
            return messageCreateParams?.mentionedUserIds?.toList()
                ?: scheduledInfo?.getScheduledParams()?.mentionedUserIds?.filterNotNull()
                ?: if (sendingStatus.isFromServer()) {
                    // 서버에서 받은 메시지는 멘션된 사용자 목록에서 ID를 가져온다
                    mentionedUsers.filter { it.userId.isNotEmpty() }.map { it.userId }
                } else {
                    mentionedUserIdList.toList()
                }
        }

    val mentionedUsers: List<User>
        get() {
            // Either source holds the same User objects as the params or this message, so
            // updateProperties below changes them in place.
            val users = messageCreateParams?.mentionedUsers ?: mentionedUserList.toList()
            // 멤버 정보 사용 설정 시 그룹 채널의 멤버 정보로 갱신
            // Nothing is updated when the channel is not cached or is not a group channel. Users
            // with no matching member keep their current info.
            val channel = if (context.tagManager.shouldRefreshSender()) {
                // Looked up on each read, so the result follows the latest cached membership.
                context.channelCacheManager.getChannelByUrl(channelUrl) as? GroupChannel
            } else null
            if (channel != null) {
                for (user in users) {
                    val member = channel.getMember(user.userId) ?: continue
                    // Changes the User objects in place, so the refreshed info stays after this
                    // getter returns.
                    user.updateProperties(member)
                }
            }
            return users
        }

    /** Returns the sender, updated from the cached group channel's member when that is enabled. */
    open fun resolveLastMessage(): Sender? {
        val ls = sender ?: return null

        if (context.tagManager.shouldRefreshSender()) {
            val channel = context.channelCacheManager.getChannelByUrl(channelUrl)
            if (channel is GroupChannel) {
                channel.getMember(ls.userId)?.also { ls.updateProperties(it) }
            }
        }

        return ls
    }

    /**
     * Subclasses call this to replace the stored text. A value from create params still takes
     * precedence when read.
     */
    protected open fun setMessage(message: String) {
        this.storedText = message
    }

    protected open fun setMessageSurvivalSeconds(messageSurvivalSeconds: Int) {
        this.messageSurvivalSecondsValue = messageSurvivalSeconds
    }

    /**
     * Hides the error code unless the message is FAILED. For example, a SUCCEEDED message with
     * code 800200 reports 0.
     */
    val failedErrorCode: Int
        get() {
            if (sendingStatus != SendingStatus.FAILED) return 0

            return errorCode
        }

    /**
     * The ids must match, and an older update never replaces a newer one. If the current parent
     * has updatedAt 200, an incoming 150 is rejected and an incoming 200 is accepted.
     */
    fun applyParentMessage(parentMessage: BaseMessage): Boolean {
        Logger.dev("BaseMessage::applyParentMessage(). parentMessageId: ${parentMessage.messageId}")
        if (parentMessageId != parentMessage.messageId) {
            Logger.warn("parent is not applied : parentMessageId doesn't match")
            return false
        }

        val currentParent = this.parentMessage
        if (currentParent != null && currentParent.updatedAt > parentMessage.updatedAt) {
            Logger.warn("parent is not applied : parentMessage is older than current parent message")
            return false
        }

        this.parentMessage = parentMessage

        return true
    }

    /**
     * False for another message's event. An event without thread info counts as applied and
     * changes nothing. Otherwise a missing ThreadInfo is first created empty, and the result is
     * whatever applyUpdate reports.
     */
    fun applyThreadInfo(threadInfoUpdateEvent: MessageRequest): Boolean {
        if (threadInfoUpdateEvent.messageId != messageId) {
            return false
        }

        val threadInfo: ThreadInfo? = threadInfoUpdateEvent.threadInfo
        if (threadInfo != null) {
            if (this.threadInfo == null) {
                this.threadInfo = ThreadInfo(context, JsonObject())
            }
            return this.threadInfo?.applyUpdate(threadInfo) == true
        }

        return true
    }

    /**
     * Two messages are equal when id, channel and createdAt all match. When both ids are 0 (not
     * yet sent), the request ids must match as well. So two pending messages with the same
     * createdAt but request ids "a" and "b" differ.
     */
    override fun equals(other: Any?): Boolean {
        if (other !is BaseMessage) return false

        if (this.messageId != other.messageId
            || this.channelUrl != other.channelUrl
            || this.createdAt != other.createdAt
        ) {
            return false
        }

        // 두 메시지 모두 아직 messageId가 없을 경우 requestId로 비교
        return if (this.messageId == 0L && other.messageId == 0L) requestId == other.requestId else true
    }

    /**
     * Meta arrays of the create params, else the message's own list; always a copy whose entries
     * are shared with this message.
     */
    val metaArrays: List<MessageMetaArray>
        get() = messageCreateParams?.metaArrays?.toList() ?: synchronized(metaArrayList) { metaArrayList.toList() }

    /** A snapshot of the reactions. */
    val reactions: List<Reaction>
        get() = synchronized(reactionList) { reactionList.toList() }

    private fun findReaction(key: String): Reaction? {
        synchronized(reactionList) {
            // If several reactions share a key, the first added wins; returns null when none match.
            return reactionList.find { it.key == key }
        }
    }

    /**
     * Changes the reaction with the event's key. An event that applies returns true, and a DELETE
     * that leaves no users removes the reaction. An ADD for a new key creates a reaction. Anything
     * else, such as a DELETE for a key with no reaction, returns false and changes nothing.
     */
    fun applyReactionEvent(event: MessageEvent): Boolean {
        if (this.messageId != event.messageId) {
            return false
        }

        val key = event.getKey()
        val reaction: Reaction? = findReaction(key)
        if (reaction != null && reaction.applyEvent(event)) {
            if (event.action == MetaArrayAction.DELETE && reaction.userIds.isEmpty()) {
                synchronized(reactionList) { reactionList.remove(reaction) }
            }
            return true
        }
        if (reaction == null && event.action == MetaArrayAction.ADD) {
            synchronized(reactionList) { reactionList.add(Reaction(event)) }
            return true
        }

        return false
    }

    override fun hashCode(): Int {
        // Includes requestId only when the id is 0. This keeps it consistent with equals, which
        // compares request ids only in that case.
        return HashCombiner.hashAll(messageId, channelUrl, createdAt, if (messageId == 0L) requestId else "")
    }

    /**
     * reqId and requestId are both printed because a subclass may override requestId, so the two
     * can differ.
     */
    fun getMessageSummary(): String {
        return "BaseMessage(reqId='" + reqId +
                "', requestId='" + requestId +
                "', messageId=" + messageId +
                ", message=" + message +
                ", sendingStatus=" + sendingStatus +
                ", createdAt=" + createdAt +
                ")"
    }

    /**
     * Prints the stored mention lists rather than the getters, so logging triggers no member
     * refresh from the channel cache.
     */
    override fun toString(): String {
        return "BaseMessage{" +
                "reqId='" + reqId + '\'' +
                ", message='" + message + '\'' +
                ", messageId=" + messageId +
                ", isReplyToChannel='" + isReplyToChannel +
                "', parentMessageId='" + parentMessageId +
                "', channelUrl='" + channelUrl +
                "', channelType='" + channelType +
                "', data='" + data +
                "', customType='" + customType +
                "', createdAt=" + createdAt +
                ", updatedAt=" + updatedAt +
                ", mentionType=" + mentionType +
                ", mentionedMessageTemplate=" + mentionedMessageTemplate +
                ", mentionedUserIds=" + mentionedUserIdList +
                ", mentionedUsers=" + mentionedUserList +
                ", metaArrays=" + metaArrays +
                ", isGlobalBlocked=" + isGlobalBlocked +
                ", errorCode=" + errorCode +
                ", isSilent=" + isSilent +
                ", forceUpdateLastMessage=" + forceUpdateLastMessage +
                ", reactionList=" + reactions +
                ", sendingStatus=" + sendingStatus +
                ", messageSurvivalSeconds=" + messageSurvivalSeconds +
                ", threadInfo=" + threadInfo +
                ", sender=" + sender +
                ", ogMetaData=" + ogMetaData +
                ", isOperatorMessage=" + isOperator +
                ", parentMessage=" + parentMessage +
                '}'
    }
}
