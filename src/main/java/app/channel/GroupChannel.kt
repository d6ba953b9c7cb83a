package app.channel

import app.channel.filter.ChannelListOrder
import app.chat.core.AppSession
import app.chat.send.MessageChunk
import app.chat.sender.ChannelQuery
import app.chat.sender.MemberState
import app.chat.sender.User
import app.core.ChatClient
import app.core.SortOrder
import app.emoji.BaseMessage
import app.params.ChannelListQueryParams
import app.util.getAsOrNull
import app.util.putValue
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import java.util.concurrent.CompletableFuture
import java.util.concurrent.Future
import app.channel.filter.ChannelListQuery

/**
 * A channel with a member list: its members, the current user's state in it, unread counts, the
 * last message, read and delivery receipts, typing users and the range of messages synced locally.
 */
class GroupChannel internal constructor(context: AppSession, obj: JsonObject) : BaseChannel(context, obj) {

    companion object GroupChannelComparator {
        /** Typing indicators older than this are dropped by [refreshTypingStatus]. */
        private const val TYPING_TIMEOUT_MS = 10_000L

        /**
         * Compares two channels by [order]: creation time, last message time (creation time when
         * there is none) or name; [sortOrder] DESC puts the larger value first. Ties keep URL order.
         */
        fun compare(first: GroupChannel, second: GroupChannel, order: ChannelListOrder, sortOrder: SortOrder): Int {
            val result = when (order) {
                ChannelListOrder.CHRONOLOGICAL -> first.createdAt.compareTo(second.createdAt)
                // Names compare case-insensitively, so "abc" and "ABC" tie and fall to URL order.
                ChannelListOrder.CHANNEL_NAME_ALPHABETICAL -> first.name.compareTo(second.name, ignoreCase = true)
                else -> first.lastMessageTs.compareTo(second.lastMessageTs)
            }.let { if (sortOrder == SortOrder.DESC) -it else it }
            // The URL tie-break is always ascending, even for DESC, so equal channels keep one
            // stable order.
            return if (result != 0) result else first.url.compareTo(second.url)
        }

        fun createChannelListQuery(params: ChannelListQueryParams): ChannelListQuery =
            ChannelListQuery(ChatClient.main.context, params)
    }

    var lastMessage: BaseMessage? = null
    var unreadMessageCount: Int = 0
    var unreadMentionCount: Int = 0
    var customType: String = ""
        private set
    var isSuper: Boolean = false
        private set
    var isBroadcast: Boolean = false
        private set
    var isPublic: Boolean = false
        private set
    var isExclusive: Boolean = false
        private set
    var memberCount: Int = 0
        private set
    var myMemberState: MemberState = MemberState.NONE
    override var myRole: OperatorFilter = OperatorFilter.NONE
    var hiddenState: HiddenState = HiddenState.UNHIDDEN
    var invitedAt: Long = 0L
    var joinedAt: Long = 0L

    /** Messages at or before this time were cleared for the current user and are not shown. */
    var messageOffsetTimestamp: Long = 0L
        private set

    /** The range of messages synced into the local cache; null before the first sync. */
    var messageChunk: MessageChunk? = null

    /** Set when a received event changed the channel. */
    var isChanged: Boolean = false

    /**
     * Defaults to "all", which counts mentions until the server sends another preference.
     */
    private var countPreference: String = "all"
    private var memberCountUpdatedAt: Long = 0L
    private var membersUpdatedAt: Long = 0L
    /**
     * Keyed by user ID. LinkedHashMap keeps members in the order added, and both members and
     * toJson follow that order.
     */
    private val memberMap = LinkedHashMap<String, ChannelQuery>()
    /**
     * Maps a user ID to the latest read timestamp. setReadAt only moves it forward, but
     * readFromJson replaces it wholesale.
     */
    private val readReceipts = HashMap<String, Long>()
    private val deliveryReceipts = HashMap<String, Long>()
    /**
     * Maps a user ID to the user and the local time their typing started.
     */
    private val typingUsers = LinkedHashMap<String, Pair<User, Long>>()

    init {
        // This must stay after the field declarations above, because readFromJson writes into them
        // and they are initialized in declaration order.
        readFromJson(obj)
    }

    val members: List<ChannelQuery>
        get() = synchronized(memberMap) { memberMap.values.toList() }

    val isHidden: Boolean get() = hiddenState != HiddenState.UNHIDDEN

    val isLastMessageEmpty: Boolean get() = lastMessage == null

    /**
     * An ephemeral channel's server copy keeps no last message or unread counts, so a freshly
     * fetched one still needs them updated locally from each new message.
     */
    val isLastMessageUpdatable: Boolean get() = isEphemeral

    /** Whether unread mentions are counted in this channel for the current user. */
    val isMentionCountEnabled: Boolean
        get() = countPreference == "all" || countPreference == "unread_mention_count_only"

    /** A channel is synced while the current user is a joined member. */
    val isLive: Boolean get() = myMemberState == MemberState.JOINED

    override val isMessageCacheSupported: Boolean get() = !isEphemeral

    /** A private channel is dropped from the cache when the current user leaves it. */
    val shouldRemoveOnLeave: Boolean get() = !isPublic

    private val lastMessageTs: Long get() = lastMessage?.createdAt ?: createdAt

    override fun getChannelInfo(): ChannelInfo = ChannelInfo(url, ChannelType.GROUP, name)

    fun getMember(userId: String?): ChannelQuery? {
        if (userId == null) return null
        return synchronized(memberMap) { memberMap[userId] }
    }

    fun containsMember(userId: String): Boolean = synchronized(memberMap) { memberMap.containsKey(userId) }

    /** Adds or replaces a member; a change older than the last member change is ignored. */
    fun addMember(member: ChannelQuery, timestamp: Long): Boolean {
        synchronized(memberMap) {
            // Equal timestamps are accepted, so several members from one event all apply.
            if (timestamp < membersUpdatedAt) return false
            membersUpdatedAt = timestamp
            memberMap[member.userId] = member
        }
        return true
    }

    fun removeMember(user: User): Boolean = synchronized(memberMap) { memberMap.remove(user.userId) != null }

    /** A regular channel counts its member list; a super channel's count comes from the server. */
    fun refreshMemberCount() {
        if (!isSuper) memberCount = synchronized(memberMap) { memberMap.size }
    }

    /** Applies a member count unless an equal or newer one was applied; true when it changed. */
    fun setMemberCount(count: Int, timestamp: Long): Boolean {
        // Example: a count at ts 200 after one at 300 is ignored. The timestamp is recorded even
        // when the count is unchanged.
        if (timestamp < memberCountUpdatedAt) return false
        memberCountUpdatedAt = timestamp
        if (memberCount == count) return false
        memberCount = count
        return true
    }

    /** A super channel's events carry its member count beside the user. */
    fun updateMemberCountFromJson(userJson: JsonObject, timestamp: Long): Boolean {
        val count = userJson.getAsOrNull<Int>("member_count") ?: return false
        return setMemberCount(count, timestamp)
    }

    fun setMuted(user: User, muted: Boolean) {
        getMember(user.userId)?.isMuted = muted
    }

    /** The members listed become operators and every other member loses the role. */
    @Synchronized
    override fun tryUpdateOperators(operators: List<User>, updatedAt: Long): Boolean {
        // When the base class rejects the update, member roles are left untouched.
        if (!super.tryUpdateOperators(operators, updatedAt)) return false
        val operatorIds = operators.map { it.userId }.toSet()
        // This iterates the copy from members, but the ChannelQuery objects are the same ones, so
        // role changes reach memberMap.
        members.forEach { it.role = if (it.userId in operatorIds) OperatorFilter.OPERATOR else OperatorFilter.NONE }
        return true
    }

    fun setReadAt(userId: String, timestamp: Long) {
        // Keeps the latest timestamp per user; an older or equal receipt is ignored.
        synchronized(readReceipts) { if (timestamp > (readReceipts[userId] ?: 0L)) readReceipts[userId] = timestamp }
    }

    fun setDeliveredTs(userId: String, timestamp: Long) {
        // Same rule as setReadAt.
        synchronized(deliveryReceipts) { if (timestamp > (deliveryReceipts[userId] ?: 0L)) deliveryReceipts[userId] = timestamp }
    }

    /** Starts or ends a user's typing indicator; true when the set of typing users changed. */
    fun setTyping(user: User, isTyping: Boolean): Boolean = synchronized(typingUsers) {
        if (isTyping) {
            // put returns the previous entry, so typing again refreshes the time but reports no
            // change.
            typingUsers.put(user.userId, user to System.currentTimeMillis()) == null
        } else {
            typingUsers.remove(user.userId) != null
        }
    }

    /** Drops typing indicators that timed out; true when any was dropped. */
    fun refreshTypingStatus(): Boolean = synchronized(typingUsers) {
        val now = System.currentTimeMillis()
        // Example: typing that started at 1000 ms is dropped from 11000 ms on.
        typingUsers.values.removeAll { now - it.second >= TYPING_TIMEOUT_MS }
    }

    /** Takes [message] as the last message when there is none or it is newer; true when taken. */
    fun updateLastMessage(message: BaseMessage): Boolean {
        val current = lastMessage
        // An equal createdAt replaces the stored message.
        if (current != null && current.createdAt > message.createdAt) return false
        lastMessage = message
        return true
    }

    /** Replaces the last message with its edited copy, or with a newer message. */
    fun replaceLastMessage(message: BaseMessage): Boolean {
        val current = lastMessage
        // The same message ID always replaces, even with an older createdAt. Another message
        // replaces only when it is not older.
        if (current != null && current.messageId != message.messageId && current.createdAt > message.createdAt) return false
        lastMessage = message
        return true
    }

    /** Widens the synced range by [chunk]; false when the two ranges don't meet. */
    fun updateMessageChunk(chunk: MessageChunk?): Boolean {
        if (chunk == null) return false
        val current = messageChunk ?: run {
            messageChunk = chunk
            return true
        }
        return current.merge(chunk)
    }

    fun resetMessageChunk() {
        messageChunk = null
    }

    /** Drops a synced range that lies wholly before the message offset. */
    fun prepareMessageChunks() {
        val chunk = messageChunk ?: return
        // Example: offset 500 drops a chunk ending at or before 500, and one ending at 501 is
        // kept. An offset of 0 never drops anything.
        if (messageOffsetTimestamp > 0L && chunk.endTs <= messageOffsetTimestamp) messageChunk = null
    }

    /**
     * Hides the messages up to [timestamp]: it becomes the message offset, and the last message
     * and synced range are dropped when they fall before it. The future completes when done.
     */
    fun clearMessagesUntil(timestamp: Long): Future<*> = CompletableFuture.runAsync {
        // This locks the channel object, the same monitor as the @Synchronized tryUpdateOperators.
        // The offset only moves forward.
        synchronized(this) {
            if (timestamp > messageOffsetTimestamp) messageOffsetTimestamp = timestamp
            // A missing last message maps to Long.MAX_VALUE and never counts as cleared.
            if ((lastMessage?.createdAt ?: Long.MAX_VALUE) <= messageOffsetTimestamp) lastMessage = null
            prepareMessageChunks()
        }
    }

    override fun readFromJson(obj: JsonObject) {
        super.readFromJson(obj)
        // Each field keeps its value when its key is absent, so a partial object only patches what
        // it names.
        obj.getAsOrNull<String>("custom_type")?.let { customType = it }
        obj.getAsOrNull<Boolean>("is_super")?.let { isSuper = it }
        obj.getAsOrNull<Boolean>("is_broadcast")?.let { isBroadcast = it }
        obj.getAsOrNull<Boolean>("is_public")?.let { isPublic = it }
        obj.getAsOrNull<Boolean>("is_exclusive")?.let { isExclusive = it }
        obj.getAsOrNull<Int>("unread_message_count")?.let { unreadMessageCount = it }
        obj.getAsOrNull<Int>("unread_mention_count")?.let { unreadMentionCount = it }
        obj.getAsOrNull<String>("member_state")?.let { myMemberState = MemberState.fromValue(it) }
        obj.getAsOrNull<String>("my_role")?.let { myRole = OperatorFilter.fromValue(it) }
        obj.getAsOrNull<String>("hidden_state")?.let { hiddenState = HiddenState.fromValue(it) }
        obj.getAsOrNull<String>("count_preference")?.let { countPreference = it }
        obj.getAsOrNull<Long>("invited_at")?.let { invitedAt = it }
        obj.getAsOrNull<Long>("joined_at")?.let { joinedAt = it }
        obj.getAsOrNull<Long>("message_offset_timestamp")?.let { messageOffsetTimestamp = it }
        obj.getAsOrNull<JsonArray>("members")?.let { array ->
            val parsed = array.mapNotNull { it.getAsOrNull<JsonObject>() }.map { ChannelQuery(context, it) }
            synchronized(memberMap) {
                // A present "members" array replaces the whole list; an absent one keeps it.
                memberMap.clear()
                parsed.forEach { memberMap[it.userId] = it }
            }
        }
        // Unlike the fields above, member_count and last_message are reset on every read. The
        // count falls back to the member list size and the last message to null.
        memberCount = obj.getAsOrNull<Int>("member_count") ?: synchronized(memberMap) { memberMap.size }
        lastMessage = obj.getAsOrNull<JsonObject>("last_message")?.let {
            BaseMessage.createMessage(context, it, url, ChannelType.GROUP)
        }
        readTimestamps(obj, "read_receipt", readReceipts)
        readTimestamps(obj, "delivery_receipt", deliveryReceipts)
    }

    private fun readTimestamps(obj: JsonObject, key: String, target: MutableMap<String, Long>) {
        val json = obj.getAsOrNull<JsonObject>(key) ?: return
        synchronized(target) {
            // A present receipt object replaces every entry and drops users it omits. Entries read
            // as null are skipped.
            target.clear()
            json.entrySet().forEach { (userId, ts) -> ts.getAsOrNull<Long>()?.let { target[userId] = it } }
        }
    }

    override fun toJson(): JsonObject = super.toJson().apply {
        addProperty("channel_type", ChannelType.GROUP.value)
        addProperty("custom_type", customType)
        addProperty("is_super", isSuper)
        addProperty("is_broadcast", isBroadcast)
        addProperty("is_public", isPublic)
        addProperty("is_exclusive", isExclusive)
        addProperty("unread_message_count", unreadMessageCount)
        addProperty("unread_mention_count", unreadMentionCount)
        addProperty("member_count", memberCount)
        addProperty("member_state", myMemberState.value)
        addProperty("my_role", myRole.getValue())
        addProperty("hidden_state", hiddenState.getValue())
        addProperty("count_preference", countPreference)
        addProperty("invited_at", invitedAt)
        addProperty("joined_at", joinedAt)
        addProperty("message_offset_timestamp", messageOffsetTimestamp)
        add("members", JsonArray().also { array -> members.forEach { array.add(it.toJson()) } })
        putValue("last_message", lastMessage?.toJson())
        putValue("read_receipt", synchronized(readReceipts) { readReceipts.toMap() })
        putValue("delivery_receipt", synchronized(deliveryReceipts) { deliveryReceipts.toMap() })
    }

    override fun toString(): String =
        super.toString() + "\nGroupChannel{customType='$customType', isSuper=$isSuper, isBroadcast=$isBroadcast, " +
            "isPublic=$isPublic, memberCount=$memberCount, myMemberState=$myMemberState, myRole=$myRole, " +
            "hiddenState=$hiddenState, unreadMessageCount=$unreadMessageCount, " +
            "unreadMentionCount=$unreadMentionCount, lastMessage=${lastMessage?.messageId}, chunk=$messageChunk}"
}
