package app.emoji

import app.channel.ChannelType
import app.channel.GroupChannel
import app.chat.core.AppSession
import app.chat.sender.Sender
import app.chat.sender.User
import app.log.Logger
import app.message.filter.MessagePayloadFilter
import app.params.ScheduledUserMessageCreateParams
import app.params.UserMessageCreateParams
import app.scheduled.ScheduledInfo
import app.util.HashCombiner
import app.util.putNonEmptyCollection
import app.util.putValue
import com.google.gson.JsonObject

abstract class BaseMessage {
    lateinit var context: AppSession
    private lateinit var message: String
    private var data: String? = null
    private var mentionedMessageTemplate: String? = null
    private lateinit var mentionType: MentionType

    private var messageId: Long = 0

    private var parentMessageId: Long = 0

    private lateinit var channelUrl: String

    private lateinit var channelType: ChannelType

    private var isGlobalBlocked = false

    private var errorCode = 0

    private var createdAt: Long = 0

    private var messageSurvivalSeconds = 0

    private var updatedAt: Long = 0

    private var sender: Sender? = null

    private var customType: String? = null

    private var threadInfo: ThreadInfo? = null

    private var reqId: String? = null

    private var metadata: OgMetaData? = null

    private var fromOperator = false

    private var parentMessage: BaseMessage? = null

    /**
     * Pending send params win over scheduled params, which win over the stored value. The other
     * params-aware getters below follow the same order.
     */
    fun getAppleCriticalAlertOptions(): AppleCriticalAlertOptions? {
        return params?.getAppleCriticalAlertOptions()
            ?: scheduledInfo?.getScheduledParams()?.getAppleCriticalAlertOptions()
            ?: appleCriticalAlertOptions
    }

    fun getChannelUrl(): String = channelUrl

    fun isMentioned(): Boolean {
        val currentUser = context.currentUser
        // A user's own message never counts as mentioning them, even with a channel-wide mention.
        if (Companion.isSenderOf(this, currentUser)) return false
        // A CHANNEL mention reaches everyone else. Any other type needs the current user's id
        // among the mentioned users, so a null current user gives false.
        if (getMentionType() != MentionType.CHANNEL) {
            return getMentionedUsers().any { it.userId == currentUser?.userId }
        }
        return true
    }

    fun getMentionType(): MentionType {
        return params?.mentionType
            ?: scheduledInfo?.getScheduledParams()?.mentionType
            ?: mentionType
    }

    // 스레드 답글이 달린 원본 메시지인지 여부
    fun hasThread(): Boolean {
        // Only a root message with a server-assigned id counts. Replies and messages still at id 0
        // never report a thread, even when threadInfo is set.
        if (messageId > 0L && getParentMessageId() == 0L) {
            val lastRepliedAt = threadInfo?.lastRepliedAt
            if (lastRepliedAt != null && lastRepliedAt > 0L) return true
        }
        return false
    }

    fun isUnrecoverableFailure(): Boolean {
        // This implies isRetryable, so it also needs params and an error code that is in both
        // retryableErrorCodes and supportedCodes.
        return isRetryable() && getSendingStatus() == SendingStatus.FAILED && errorCode in supportedCodes
    }

    open fun isRetryable(): Boolean {
        // Without the original params the message cannot be rebuilt for resending, so it is never
        // retryable.
        val hasParams = (params != null)
        val isCanceled = getSendingStatus() == SendingStatus.CANCELED
        // Because of the &&, retryableErrorCodes is read only for FAILED messages. It must be
        // assigned before that first read.
        val isRetryableError = getSendingStatus() == SendingStatus.FAILED && errorCode in retryableErrorCodes
        return hasParams && (isCanceled || isRetryableError)
    }

    fun isSilent(): Boolean {
        return silent
    }

    fun isAutoResendRegistered(): Boolean {
        return autoResendRegistered
    }

    fun toBytes(): ByteArray = serializer.serialize(this)

    fun setAppleCriticalAlertOptions(options: AppleCriticalAlertOptions?) {
        // Null is ignored, so options once set cannot be cleared through this setter.
        if (options == null) return

        appleCriticalAlertOptions = options
    }

    fun setAutoResendRegistered(autoResendRegistered: Boolean) {
        this.autoResendRegistered = autoResendRegistered
    }

    /**
     * 생성 시간
     */
    fun getCreatedAt(): Long {
        return createdAt
    }

    open fun toJson(): JsonObject {
        // This uses the params-aware getters, so a pending message serializes the values it will
        // be sent with rather than the stored ones.
        return JsonObject().apply {
            addProperty("channel_url", channelUrl)
            addProperty("channel_type", channelType.value)
            putValue("req_id", reqId)
            addProperty("message_id", messageId)
            addProperty("parent_message_id", getParentMessageId())
            addProperty("created_at", createdAt)
            addProperty("updated_at", updatedAt)
            addProperty("message", getMessage())
            addProperty("data", getData())
            addProperty("custom_type", getCustomType())
            addProperty("mention_type", getMentionType().value)
            putValue("mentioned_message_template", getMentionedMessageTemplate())
            addProperty("message_survival_seconds", getMessageSurvivalSeconds())
            addProperty("is_global_block", isGlobalBlocked)
            addProperty("error_code", errorCode)
            putValue("thread_info", threadInfo?.toJson())
            addProperty("is_op_msg", fromOperator)
            addProperty("request_state", getSendingStatus().value)
            addProperty("is_reply_to_channel", getIsReplyToChannel())
            putValue("user", sender?.toJson())
            putNonEmptyCollection("mentioned_user_ids", mentionedUserIds.toList())
            putNonEmptyCollection("mentioned_users", mentionedUsers.toList().map { it.toJson() })
            putNonEmptyCollection("reactions", reactions.toList().map { it.toJson() })
            putNonEmptyCollection("sorted_metaarray", getMetaArrays().map { it.toJsonObject() })
            putValue("og_tag", metadata?.toJsonObject())
            putValue("apple_critical_alert_options", getAppleCriticalAlertOptions()?.toJson())
            // The parent is serialized recursively through its own toJson.
            putValue("parent_message_info", parentMessage?.toJson())
            addProperty("auto_resend_registered", autoResendRegistered)
            scheduledInfo?.addToJson(this)
            addProperty("silent", silent)
            addProperty("force_update_last_message", forceUpdateLastMessage)
            putValue("message_events", messageEvents?.toJson())

        }
    }

    open fun setSendingStatus(status: SendingStatus) {
        sendingStatus = status
    }


    fun getData(): String? {
        return params?.data
            ?: scheduledInfo?.getScheduledParams()?.data
            ?: data
    }

    open fun applyFilter(filter: MessagePayloadFilter) {
        // Data is cleared in place, so anything removed here is gone from this instance for good.
        if (!filter.includeMetaArray) getMetaArrays().clear()
        if (!filter.includeReactions) reactions.clear()
        if (!filter.includeThreadInfo) threadInfo = null
        if (!filter.includeParentMessageInfo) parentMessage = null
    }

    fun getIsReplyToChannel(): Boolean {
        return params?.replyToChannel ?: replyToChannel
    }

    fun isForceUpdateLastMessage(): Boolean {
        return forceUpdateLastMessage
    }

    /**
     * 메시지 지속 시간
     */
    open fun getMessageSurvivalSeconds(): Int {
        return messageSurvivalSeconds
    }

    fun setOperatorMessage(isOperatorMessage: Boolean) {
        fromOperator = isOperatorMessage
    }

    /**
     * 커스텀 타입
     */
    fun getCustomType(): String? {
        return params?.customType
            ?: scheduledInfo?.getScheduledParams()?.customType
            ?: customType
    }

    protected open fun setMessage(message: String) {
        this.message = message
    }

    open fun getMessage(): String {
        return (params as? UserMessageCreateParams)?.message
            ?: (scheduledInfo?.getScheduledParams() as? ScheduledUserMessageCreateParams)?.message
            ?: message
    }

    fun getMentionedMessageTemplate(): String? {
        return (params as? UserMessageCreateParams)?.mentionedMessageTemplate
            ?: mentionedMessageTemplate
    }

    fun getMentionedUserIds(): List<String> {
        // Every branch returns a new list, so callers cannot change the params or the stored list
        // through it.
        return params?.mentionedUserIds?.toList()
            ?: scheduledInfo?.getScheduledParams()?.mentionedUserIds?.toList()
            ?: if (getSendingStatus().isFromServer()) {
                // 서버에서 받은 메시지는 멘션된 사용자 목록에서 ID를 가져온다
                getMentionedUsers().filter { it.userId.isNotEmpty() }.map { it.userId }
            } else {
                mentionedUserIds.toList()
            }
    }

    fun getMentionedUsers(): List<User> {
        // Either source holds the same User objects as the params or this message, so
        // updateMemberInfo below changes them in place.
        val users = params?.mentionedUsers ?: mentionedUsers.toList()
        // 멤버 정보 사용 설정 시 그룹 채널의 멤버 정보로 갱신
        if (context.options.useMemberInfoInMessage) {
            // Nothing is updated when the channel is not cached or is not a group channel. Users
            // with no matching member keep their current info.
            val channel = context.channelManager.getChannelFromCache(channelUrl) as? GroupChannel
            if (channel != null) {
                for (user in users) {
                    val member = channel.getMember(user.userId) ?: continue
                    user.updateMemberInfo(member)
                }
            }
        }
        return users
    }

    /**
     * 채널 타입
     */
    fun getChannelType(): ChannelType = channelType

    protected open fun setMessageSurvivalSeconds(messageSurvivalSeconds: Int) {
        this.messageSurvivalSeconds = messageSurvivalSeconds
    }

    fun getFailedErrorCode(): Int {
        // An error code left over from an earlier attempt is hidden unless the message is
        // currently FAILED.
        if (getSendingStatus() != SendingStatus.FAILED) return 0

        return errorCode
    }

    fun applyParentMessage(parentMessage: BaseMessage): Boolean {
        Logger.dev("BaseMessage::applyParentMessage(). parentMessageId: ${parentMessage.messageId}")
        if (getParentMessageId() != parentMessage.messageId) {
            Logger.warn("parent is not applied : parentMessageId doesn't match")
            return false
        }

        val currentParent = this.parentMessage
        // An equal updatedAt still replaces the current parent. Only a strictly newer current
        // parent blocks the update.
        if (currentParent != null && currentParent.updatedAt > parentMessage.updatedAt) {
            Logger.warn("parent is not applied : parentMessage is older than current parent message")
            return false
        }

        this.parentMessage = parentMessage

        return true
    }

    fun applyThreadInfoUpdate(threadInfoUpdateEvent: ThreadInfoUpdateEvent): Boolean {
        if (threadInfoUpdateEvent.targetMessageId != messageId) {
            return false
        }

        val threadInfo: ThreadInfo? = threadInfoUpdateEvent.threadInfo
        // An event without thread info changes nothing but still reports success.
        if (threadInfo != null) {
            if (this.threadInfo == null) {
                // An empty ThreadInfo is created first so the update has something to merge into.
                this.threadInfo = ThreadInfo(context)
            }
            return this.threadInfo?.applyUpdate(threadInfo) == true
        }

        return true
    }

    fun setCreatedAt(createdAt: Long) {
        this.createdAt = createdAt
    }

    fun setErrorCode(errorCode: Int) {
        this.errorCode = errorCode
    }

    fun setSender(sender: Sender?) {
        this.sender = sender
    }

    override fun equals(other: Any?): Boolean {
        if (other !is BaseMessage) return false

        if (this.messageId != other.messageId
            || this.channelUrl != other.channelUrl
            || this.createdAt != other.createdAt
        ) {
            return false
        }

        // 두 메시지 모두 아직 messageId가 없을 경우 requestId로 비교
        return if (this.messageId == 0L && other.messageId == 0L) when (getRequestId() == other.getRequestId()) {
            true -> true
            else -> false
        } else true
    }

    fun getMetaArraysCopy(): List<MessageMetaArray> {
        // This is a shallow copy: the list is separate, but its entries are shared with this
        // message.
        return getMetaArrays().toList()
    }

    fun applyReactionEvent(event: ReactionEvent): Boolean {
        if (this.messageId != event.messageId) {
            return false
        }

        val key = event.getKey()
        val reaction: Reaction? = this.findEntry(key)
        if (reaction != null && reaction.applyEvent(event)) {
            // A reaction left with no users after a DELETE is dropped rather than kept empty.
            if (event.action == MetaArrayAction.DELETE && reaction.userIds.isEmpty()) {
                removeEntry(reaction)
            }
            return true
        }
        // Only ADD creates a reaction. A DELETE for an unknown key is ignored and returns false.
        if (reaction == null && event.action == MetaArrayAction.ADD) {
            addEntry(Reaction(event))
            return true
        }

        return false
    }

    override fun hashCode(): Int {
        return HashCombiner.generateHashCode(messageId, channelUrl, createdAt, getRequestId())
    }

    fun toSimpleString(): String {
        return "BaseMessage(reqId='" + reqId +
                "', requestId='" + getRequestId() +
                "', messageId=" + messageId +
                ", message=" + getMessage() +
                ", sendingStatus=" + getSendingStatus() +
                ", createdAt=" + createdAt +
                ")"
    }

    override fun toString(): String {
        return "BaseMessage{" +
                "reqId='" + reqId + '\'' +
                ", message='" + getMessage() + '\'' +
                ", messageId=" + messageId +
                ", isReplyToChannel='" + getIsReplyToChannel() +
                "', parentMessageId='" + getParentMessageId() +
                "', channelUrl='" + channelUrl +
                "', channelType='" + channelType +
                "', data='" + getData() +
                "', customType='" + getCustomType() +
                "', createdAt=" + createdAt +
                ", updatedAt=" + updatedAt +
                ", mentionType=" + getMentionType() +
                ", mentionedMessageTemplate=" + getMentionedMessageTemplate() +
                ", mentionedUserIds=" + mentionedUserIds +
                ", mentionedUsers=" + getMentionedUsers() +
                ", metaArrays=" + getMetaArrays() +
                ", isGlobalBlocked=" + isGlobalBlocked +
                ", errorCode=" + errorCode +
                ", isSilent=" + silent +
                ", forceUpdateLastMessage=" + forceUpdateLastMessage +
                ", reactionList=" + reactions +
                ", sendingStatus=" + getSendingStatus() +
                ", messageSurvivalSeconds=" + getMessageSurvivalSeconds() +
                ", threadInfo=" + threadInfo +
                ", sender=" + sender +
                ", ogMetaData=" + metadata +
                ", isOperatorMessage=" + fromOperator +
                ", parentMessage=" + parentMessage +
                '}'
    }

    /**
     * 메시지 ID
     */
    fun getMessageId(): Long {
        return messageId
    }


    /**
     *
     * Internal fields
     */
    private var appleCriticalAlertOptions: AppleCriticalAlertOptions? = null
    private val mentionedUserIds: MutableList<String> = mutableListOf()
    private val mentionedUsers: MutableList<User> = mutableListOf()
    private val reactions: MutableList<Reaction> = mutableListOf()
    private val metaArrays: MutableList<MessageMetaArray> = mutableListOf()
    private lateinit var sendingStatus: SendingStatus
    private var scheduledInfo: ScheduledInfo? = null
    private var replyToChannel: Boolean = false
    private var autoResendRegistered: Boolean = false
    private var silent: Boolean = false
    private var forceUpdateLastMessage: Boolean = false

    /**
     * MessageEvents container
     */
    private var messageEvents: MessageEvents? = null


    companion object {
        /**
         * Both sets are lateinit, so reading either one before it is assigned throws
         * UninitializedPropertyAccessException.
         */
        private lateinit var retryableErrorCodes: Set<Int>

        private lateinit var supportedCodes: Set<Int>
    }
}
