package app.emoji

import app.core.ChatClient
import app.channel.ChannelType
import app.channel.GroupChannel
import app.events.JsonAdapter
import app.events.parse
import app.chat.core.AppSession
import app.file.FileMetaContainer
import com.google.gson.JsonObject
import app.chat.sender.Sender
import app.chat.sender.User

abstract class BaseMessage(channelUrl: String,
                           messageId: Long,
                           createdAt: Long) {
    companion object {
        private val MESSAGE_TYPES = setOf(
            800101,
            800120,
            800180,
            800200,
            800210,
            800400
        )

        /**
         * Each code here also appears in MESSAGE_TYPES.
         */
        val reconnectCodes = setOf(
            800101, 800200, 800210
        )

        val deserializer = object : JsonAdapter<BaseMessage>() {
            override fun fromJsonObject(jsonObject: JsonObject): BaseMessage? {
                // Without a channel URL no message is built, and the adapter yields null.
                val channelUrl = jsonObject.parse<String>("channel_url") ?: return null
                val channelTypeRaw = jsonObject.parse<String>("channel_type")
                // The raw channel type may be null when the key is absent, and it is passed on
                // unchanged.
                val channelType = ChannelType.fromValue(channelTypeRaw)

                val client = ChatClient.getMainChecked(false)
                return BaseMessage.buildMessageFromObject(
                    client.context,
                    jsonObject,
                    channelUrl,
                    channelType
                )
            }

            override fun toJsonObject(instance: BaseMessage) = instance.toJson()
        }
    }

    /**
     * Reading it before assignment throws UninitializedPropertyAccessException, which memberQuery
     * and resolveLastMessage can trigger.
     */
    lateinit var context: AppSession

    var metadata: MessageMetadata? = null
        private set

    var parentMessage: BaseMessage? = null
        private set

    /** Prefers the parent message id of the create params, if any. */
    val updatedAt: Long
        get() = this.params?.parentMessageId ?: updatedAtValue

    private var updatedAtValue: Long = 0L

    protected var label: String = ""

    /** Returns a snapshot copy of the message's entries. */
    val entries: List<MessageEntry>
        get() = attachments.toList()

    /**
     * Every change and lookup holds this list's own monitor, so concurrent add, remove and find
     * calls don't interleave.
     */
    private val attachments = mutableListOf<MessageEntry>()

    private fun findEntry(data: String): MessageEntry? {
        synchronized(attachments) {
            // If several entries share a type, the first added wins; returns null when none match.
            return attachments.find { it.type == data }
        }
    }

    private fun removeEntry(entry: MessageEntry) {
        synchronized(attachments) {
            attachments.remove(entry)
        }
    }

    private fun addEntry(entry: MessageEntry) {
        synchronized(attachments) {
            attachments.add(entry)
        }
    }

    /** Meta arrays of the create params, else of the cached params, else the message's own list. */
    val metaArrays: List<MessageMetaArray>
        get() {
            // The cached fallback is copied into a new list, but the last fallback returns the
            // live backing list itself.
            return this.params?.rawMetaArrays ?: run {
                this.cache?.messageParams?.metaArrays?.toMutableList() ?: this.items
            }
        }

    private val items: MutableList<MessageMetaArray> = mutableListOf()

    var command: String = ""
        internal set

    var messageId: Long = messageId
        protected set

    var requestId: String? = null
        protected set

    var channelUrl: String = channelUrl
        protected set

    var customType: String = ""
        protected set

    var createdAt: Long = createdAt
        internal set

    var timestamp: Long = 0L
        protected set

    var cache: FileMetaContainer? = null
        protected set

    var lastMessage: Sender? = null
        private set

    var adminOperator = false
        protected set

    var type: ChannelType = ChannelType.GROUP

    protected var isAutoResendRegistered = false
    public var autoRefresh = false
    var hidden = false
    var forceUpdateLastMessage = false
    var extendResult: MessageEvents? = null
        protected set

    open var sendingStatus: SendingStatus = SendingStatus.NONE
        internal set

    var errorCode = 0
        private set

    var appleCriticalAlertOptions: AppleCriticalAlertOptions? = null
        protected set

    var mentionType: MentionType = MentionType.USERS

    val mentionedUserIds: MutableList<String> = mutableListOf()

    val mentionedUsers: MutableList<User> = mutableListOf()

    var isOperator = false
        private set

    var data: String = ""

    var memberCount = 0

    private var threadInfo: MemberQuery? = null

    /**
     * While threadInfo is null, each read builds a fresh MemberQuery, so state isn't shared
     * between reads.
     */
    val memberQuery: MemberQuery
        get() = threadInfo ?: MemberQuery(context)

    /** Returns the sender, updated from the cached group channel's member when that is enabled. */
    open fun resolveLastMessage(): Sender? {
        val ls = lastMessage ?: return null

        if (context.tagManager.shouldRefreshSender()) {
            val channel = context.channelCacheManager.getChannelByUrl(channelUrl)
            if (channel is GroupChannel) {
                // If no group channel is cached or the member is absent, the sender is returned as
                // it was.
                channel.getMember(ls.userId)?.also { ls.updateFromMember(it) }
            }
        }

        return ls
    }
}
