// Stand-in for the chat service's server, which is not served here: the state of the in-memory chat
// server in stubs/chatserver. It keeps users, group and open channels with their members,
// operators, participants, bans and mutes, the messages with their reactions, replies, edits and
// deletions, uploaded files, emoji categories and the analytics events that reached the server.
// Its users and channels come from a seed file (seed.json beside it is the default). ChatServer
// answers every socket command and REST request from it, in the JSON the SDK's parsers read.
package chatserver

import com.google.gson.JsonArray
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import java.io.File
import java.util.Base64
import java.util.UUID
import java.util.concurrent.atomic.AtomicLong

class ChatUser(val id: String, var nickname: String, var profileUrl: String, var accessToken: String?) {
    val metadata = LinkedHashMap<String, String>()
    val pushPreferences = HashMap<String, String>()
    var preferredLanguages: List<String> = emptyList()
    var online = false
    var lastSeenAt = 0L

    /** The SDK's user agent of the user's latest socket login. */
    var userAgent = ""

    fun toJson(): JsonObject = JsonObject().apply {
        addProperty("user_id", id)
        addProperty("nickname", nickname)
        addProperty("profile_url", profileUrl)
        addProperty("is_online", online)
        addProperty("last_seen_at", lastSeenAt)
        addProperty("is_active", true)
        add("metadata", metadata.toJson())
        add("preferred_languages", preferredLanguages.toJsonArray())
    }
}

/** A ban or a mute: why, from when, until when (-1: for good). */
class Restriction(val description: String, val startAt: Long, val endAt: Long) {
    fun isActive(now: Long) = endAt < 0 || endAt > now
}

class Member(val userId: String, var state: String, var invitedAt: Long, var joinedAt: Long) {
    var readTs = 0L
    var deliveredTs = 0L
    var hiddenState = "unhidden"
    var messageOffset = 0L
    var inviterId: String? = null
}

class ChatFile(val id: String, val name: String, val type: String, val bytes: ByteArray, val ownerId: String?)

class Message(val id: Long, val type: String, val channel: Channel, val userId: String?, val createdAt: Long) {
    var text = ""
    var data = ""
    var customType = ""
    var updatedAt = 0L
    var parentId = 0L
    var requestId = ""
    var mentionType = "users"
    var mentionedUserIds: List<String> = emptyList()
    var file: JsonObject? = null
    var thumbnails = JsonArray()
    var requireAuth = false
    var metaArray = JsonArray()
    var silent = false

    /** Reaction key to the users who reacted, with when. */
    val reactions = LinkedHashMap<String, LinkedHashMap<String, Long>>()
    var reactionsUpdatedAt = 0L
}

class Channel(val url: String, val isOpen: Boolean, val createdAt: Long) {
    var name = ""
    var coverUrl = ""
    var data = ""
    var customType = ""
    var createdBy: String? = null
    var frozen = false
    var isDistinct = false
    var isPublic = false
    var isSuper = false
    var isBroadcast = false
    var isEphemeral = false
    var isDiscoverable = false
    var accessCode: String? = null
    var messageSurvivalSeconds = -1
    var updatedAt = createdAt
    val metadata = LinkedHashMap<String, String>()
    val members = LinkedHashMap<String, Member>()
    val operators = LinkedHashSet<String>()
    val bans = LinkedHashMap<String, Restriction>()
    val mutes = LinkedHashMap<String, Restriction>()
    val participants = LinkedHashSet<String>()
    val messages = ArrayList<Message>()

    /** Deleted message ids with when they were deleted, for the change logs. */
    val deletedMessages = ArrayList<Pair<Long, Long>>()

    /** When a user left or was banned, for their channel change logs. */
    val leftAt = HashMap<String, Long>()

    val channelType get() = if (isOpen) "open" else "group"

    fun joined(userId: String) = members[userId]?.state == "joined"

    fun member(userId: String?) = userId?.let { members[it] }

    fun message(id: Long) = messages.firstOrNull { it.id == id }
}

/**
 * All the server holds; one lock ([ChatServer] takes it around each request and command) guards it.
 */
class ChatState(val baseUrl: String) {
    val users = LinkedHashMap<String, ChatUser>()
    val channels = LinkedHashMap<String, Channel>()

    /** Deleted channel urls with when they were deleted, for the channel change logs. */
    val deletedChannels = ArrayList<Pair<String, Long>>()
    val files = LinkedHashMap<String, ChatFile>()

    /** Session key to user id. */
    val sessions = HashMap<String, String>()
    var emojiHash = ""

    /** The application's attributes a login answers (`allow_sdk_request_log_publish`: the SDK sends its statistics). */
    var applicationAttributes: List<String> = emptyList()
    var emojiCategories = JsonArray()

    /** What reached the SDK statistics route. */
    val statistics = ArrayList<JsonObject>()

    /** The analytics events that reached the track, engage and groups routes, each with its "route". */
    val analytics = ArrayList<JsonObject>()

    /** The user of the latest socket login: the one asking, for requests sent without a session key. */
    var lastLogin: String? = null

    private val ids = AtomicLong(0)
    private var lastTs = 0L

    fun nextId() = ids.incrementAndGet()

    /** A fresh timestamp in ms, later than every earlier one, so that change logs can page by time. */
    fun now(): Long {
        lastTs = maxOf(lastTs + 1, System.currentTimeMillis())
        return lastTs
    }

    fun user(id: String): ChatUser = users.getOrPut(id) { ChatUser(id, "", "", null) }

    fun newSession(userId: String): String = UUID.randomUUID().toString().also { sessions[it] = userId }

    fun storeFile(name: String, type: String, bytes: ByteArray, ownerId: String?): ChatFile =
        ChatFile(UUID.randomUUID().toString(), name, type, bytes, ownerId).also { files[it.id] = it }

    fun fileUrl(file: ChatFile) = "$baseUrl/files/${file.id}/${file.name}"

    fun userJson(id: String?): JsonObject = users[id]?.toJson() ?: JsonObject().apply { addProperty("user_id", id ?: "") }

    /** A member as the channel's member list shows it: the user, their state, role and mute. */
    fun memberJson(channel: Channel, userId: String): JsonObject = userJson(userId).apply {
        addProperty("state", channel.members[userId]?.state ?: "none")
        addProperty("role", role(channel, userId))
        addProperty("is_muted", channel.mutes[userId]?.isActive(now()) == true)
        addProperty("is_blocked_by_me", false)
        addProperty("is_blocking_me", false)
    }

    fun role(channel: Channel, userId: String?) = if (userId in channel.operators) "operator" else "none"

    fun restrictedJson(userId: String, restriction: Restriction, type: String): JsonObject = userJson(userId).apply {
        addProperty("description", restriction.description)
        addProperty("start_at", restriction.startAt)
        addProperty("end_at", restriction.endAt)
        addProperty("restriction_type", type)
    }

    fun messageJson(message: Message, withParent: Boolean = true): JsonObject = JsonObject().apply {
        val channel = message.channel
        addProperty("type", message.type)
        addProperty("message_id", message.id)
        addProperty("channel_url", channel.url)
        addProperty("channel_type", channel.channelType)
        addProperty("created_at", message.createdAt)
        addProperty("updated_at", message.updatedAt)
        addProperty("message", message.text)
        addProperty("data", message.data)
        addProperty("custom_type", message.customType)
        addProperty("mention_type", message.mentionType)
        add("mentioned_user_ids", message.mentionedUserIds.toJsonArray())
        add("mentioned_users", JsonArray().also { a -> message.mentionedUserIds.forEach { a.add(userJson(it)) } })
        if (message.requestId.isNotEmpty()) addProperty("request_id", message.requestId)
        if (message.userId != null) {
            add("user", userJson(message.userId).apply { addProperty("role", role(channel, message.userId)) })
            addProperty("is_op_msg", message.userId in channel.operators)
        }
        if (message.silent) addProperty("silent", true)
        if (message.parentId > 0) {
            addProperty("parent_message_id", message.parentId)
            channel.message(message.parentId)?.takeIf { withParent }?.let { add("parent_message_info", messageJson(it, false)) }
        }
        threadInfo(message)?.let { add("thread_info", it) }
        add("reactions", JsonArray().also { array ->
            message.reactions.filterValues { it.isNotEmpty() }.forEach { (key, users) ->
                array.add(JsonObject().apply {
                    addProperty("key", key)
                    add("user_ids", users.keys.toList().toJsonArray())
                    addProperty("updated_at", users.values.maxOrNull() ?: 0L)
                })
            }
        })
        if (message.metaArray.size() > 0) add("sorted_metaarray", message.metaArray)
        message.file?.let {
            add("file", it)
            add("thumbnails", message.thumbnails)
            addProperty("require_auth", message.requireAuth)
        }
    }

    private fun threadInfo(message: Message): JsonObject? {
        val replies = message.channel.messages.filter { it.parentId == message.id }
        if (replies.isEmpty()) return null
        return JsonObject().apply {
            addProperty("reply_count", replies.size)
            addProperty("last_replied_at", replies.maxOf { it.createdAt })
            addProperty("updated_at", replies.maxOf { maxOf(it.createdAt, it.updatedAt) })
            add("most_replies", JsonArray().also { a -> replies.mapNotNull { it.userId }.distinct().forEach { a.add(userJson(it)) } })
        }
    }

    /** The messages [viewer] sees: after their message offset. */
    fun visibleMessages(channel: Channel, viewer: String?): List<Message> {
        val offset = channel.member(viewer)?.messageOffset ?: 0L
        return channel.messages.filter { it.createdAt > offset }
    }

    fun unreadCount(channel: Channel, viewer: String?): Int {
        val member = channel.member(viewer) ?: return 0
        return visibleMessages(channel, viewer).count { it.createdAt > member.readTs && it.userId != viewer && it.parentId == 0L }
    }

    /** A channel as [viewer] sees it: the SDK's channel JSON with the viewer's own state in it. */
    fun channelJson(channel: Channel, viewer: String?): JsonObject = JsonObject().apply {
        addProperty("channel_url", channel.url)
        addProperty("channel_type", channel.channelType)
        addProperty("name", channel.name)
        addProperty("cover_url", channel.coverUrl)
        addProperty("data", channel.data)
        addProperty("custom_type", channel.customType)
        addProperty("created_at", channel.createdAt / 1000)
        channel.createdBy?.let { add("created_by", userJson(it)) }
        addProperty("freeze", channel.frozen)
        addProperty("is_ephemeral", channel.isEphemeral)
        add("operators", JsonArray().also { a -> channel.operators.forEach { a.add(userJson(it)) } })
        add("metadata", channel.metadata.toJson())
        addProperty("ts", channel.updatedAt)
        if (channel.isOpen) {
            addProperty("participant_count", channel.participants.size)
            return@apply
        }
        addProperty("is_super", channel.isSuper)
        addProperty("is_broadcast", channel.isBroadcast)
        addProperty("is_public", channel.isPublic)
        addProperty("is_distinct", channel.isDistinct)
        addProperty("is_discoverable", channel.isDiscoverable)
        addProperty("is_exclusive", false)
        addProperty("is_access_code_required", channel.accessCode != null)
        addProperty("message_survival_seconds", channel.messageSurvivalSeconds)
        val listed = channel.members.values.filter { it.state == "joined" || it.state == "invited" }
        add("members", JsonArray().also { a -> listed.forEach { a.add(memberJson(channel, it.userId)) } })
        addProperty("member_count", listed.size)
        addProperty("joined_member_count", listed.count { it.state == "joined" })
        add("read_receipt", JsonObject().also { o -> listed.forEach { o.addProperty(it.userId, it.readTs) } })
        add("delivery_receipt", JsonObject().also { o -> listed.forEach { o.addProperty(it.userId, it.deliveredTs) } })
        visibleMessages(channel, viewer).lastOrNull { it.parentId == 0L }?.let { add("last_message", messageJson(it)) }
        val me = channel.member(viewer)
        addProperty("member_state", me?.state ?: "none")
        addProperty("my_role", role(channel, viewer))
        addProperty("is_muted", viewer != null && channel.mutes[viewer]?.isActive(now()) == true)
        addProperty("hidden_state", me?.hiddenState ?: "unhidden")
        addProperty("count_preference", "all")
        addProperty("invited_at", me?.invitedAt ?: 0L)
        addProperty("joined_at", me?.joinedAt ?: 0L)
        addProperty("message_offset_timestamp", me?.messageOffset ?: 0L)
        addProperty("push_trigger_option", users[viewer]?.pushPreferences?.get(channel.url) ?: "default")
        addProperty("unread_message_count", unreadCount(channel, viewer))
        addProperty("unread_mention_count", visibleMessages(channel, viewer).count {
            it.createdAt > (me?.readTs ?: Long.MAX_VALUE) && viewer in it.mentionedUserIds
        })
    }

    fun channel(url: String?): Channel = channels[url] ?: throw ApiError(400201, "Channel not found: $url", 404)

    fun restricted(map: Map<String, Restriction>, userId: String) = map[userId]?.isActive(now()) == true

    /** Refuses [userId] a message in [channel] unless they are in it, not banned or muted, and it is not frozen. */
    fun checkCanSend(channel: Channel, userId: String) {
        if (channel.isOpen && userId !in channel.participants) throw ApiError(900100, "Not a participant of the channel.")
        if (!channel.isOpen && !channel.joined(userId)) throw ApiError(900020, "Not a member of the channel.")
        if (restricted(channel.bans, userId)) throw ApiError(900100, "Banned from the channel.")
        if (restricted(channel.mutes, userId)) throw ApiError(900041, "Muted in the channel.")
        if (channel.frozen && userId !in channel.operators) throw ApiError(900050, "The channel is frozen.")
    }

    /**
     * A new user (MESG) or file (FILE) message from the socket command's or the REST body's keys;
     * a reply names its parent by parent_message_id.
     */
    fun postMessage(channel: Channel, userId: String, type: String, body: JsonObject): Message {
        checkCanSend(channel, userId)
        val parentId = body.long("parent_message_id") ?: 0L
        if (parentId > 0 && channel.message(parentId) == null) throw ApiError(400201, "Parent message not found.", 404)
        val message = Message(nextId(), type, channel, userId, now())
        message.text = body.str("message") ?: ""
        message.data = body.str("data") ?: ""
        message.customType = body.str("custom_type") ?: ""
        message.parentId = parentId
        message.requestId = body.str("req_id") ?: ""
        message.mentionType = body.str("mention_type") ?: "users"
        message.mentionedUserIds = body.strings("mentioned_user_ids")
        message.silent = body.bool("silent") ?: false
        (body.get("sorted_metaarray") ?: body.get("metaarray"))?.takeIf { it.isJsonArray }?.let { message.metaArray = it.asJsonArray }
        if (type == "FILE") {
            message.file = JsonObject().apply {
                addProperty("url", body.str("url") ?: "")
                addProperty("name", body.str("name") ?: body.str("file_name") ?: "")
                addProperty("size", body.int("size") ?: body.int("file_size") ?: 0)
                addProperty("type", body.str("type") ?: body.str("file_type") ?: "")
            }
            body.get("thumbnails")?.takeIf { it.isJsonArray }?.let { message.thumbnails = it.asJsonArray }
            message.requireAuth = body.bool("require_auth") ?: false
        }
        channel.messages.add(message)
        channel.member(userId)?.readTs = message.createdAt
        channel.updatedAt = message.createdAt
        return message
    }

    /** Edits the sender's own message; answers it with the mention values it had before. */
    fun updateMessage(channel: Channel, userId: String, messageId: Long, body: JsonObject): Pair<Message, JsonObject> {
        val message = channel.message(messageId) ?: throw ApiError(400201, "Message not found.", 404)
        if (message.userId != userId) throw ApiError(400108, "Only the sender may edit a message.", 403)
        if (channel.frozen && userId !in channel.operators) throw ApiError(900050, "The channel is frozen.")
        val oldValues = JsonObject().apply {
            addProperty("mention_type", message.mentionType)
            add("mentioned_user_ids", message.mentionedUserIds.toJsonArray())
        }
        body.str("message")?.let { message.text = it }
        body.str("data")?.let { message.data = it }
        body.str("custom_type")?.let { message.customType = it }
        body.str("mention_type")?.let { message.mentionType = it }
        if (body.has("mentioned_user_ids")) message.mentionedUserIds = body.strings("mentioned_user_ids")
        body.obj("metaarray")?.let { applyMetaArray(message, it) }
        message.updatedAt = now()
        return message to oldValues
    }

    /** `{"array": [{key, value}], "mode": "add"|"remove"}`: adds the values to or takes them from each key. */
    private fun applyMetaArray(message: Message, change: JsonObject) {
        val current = LinkedHashMap<String, MutableList<String>>()
        message.metaArray.filter { it.isJsonObject }.map { it.asJsonObject }
            .forEach { current[it.str("key")!!] = it.strings("value").toMutableList() }
        change.objects("array").forEach { entry ->
            val values = current.getOrPut(entry.str("key")!!) { mutableListOf() }
            if (change.str("mode") == "remove") values.removeAll(entry.strings("value")) else values.addAll(entry.strings("value") - values.toSet())
        }
        message.metaArray = JsonArray().also { array ->
            current.forEach { (k, v) -> array.add(JsonObject().apply { addProperty("key", k); add("value", v.toJsonArray()) }) }
        }
    }

    /** Deletes the sender's message (an operator may delete any); kept for the change logs. */
    fun deleteMessage(channel: Channel, userId: String?, messageId: Long): Long {
        val message = channel.message(messageId) ?: throw ApiError(400201, "Message not found.", 404)
        if (message.userId != userId && userId !in channel.operators) throw ApiError(400108, "Only the sender may delete a message.", 403)
        channel.messages.remove(message)
        return now().also { channel.deletedMessages.add(messageId to it) }
    }

    /** Adds or removes [userId]'s reaction [key]; answers the event the SDK's MessageEvent reads. */
    fun react(channel: Channel, userId: String, messageId: Long, key: String, add: Boolean): JsonObject {
        val message = channel.message(messageId) ?: throw ApiError(400201, "Message not found.", 404)
        val ts = now()
        if (add) message.reactions.getOrPut(key) { LinkedHashMap() }[userId] = ts else message.reactions[key]?.remove(userId)
        message.reactionsUpdatedAt = ts
        message.updatedAt = ts
        return JsonObject().apply {
            addProperty("channel_url", channel.url)
            addProperty("channel_type", channel.channelType)
            addProperty("msg_id", messageId)
            addProperty("reaction", key)
            addProperty("user_id", userId)
            addProperty("operation", if (add) "ADD" else "DELETE")
            addProperty("success", true)
            addProperty("updated_at", ts)
        }
    }

    /** Reads a seed: users, group channels with members and messages, open channels, emoji and files. */
    fun loadSeed(seed: JsonObject) {
        seed.objects("files").forEach { f ->
            val file = ChatFile(f.str("id")!!, f.str("name") ?: "file", f.str("type") ?: "application/octet-stream",
                Base64.getDecoder().decode(f.str("base64") ?: ""), null)
            files[file.id] = file
        }
        seed.objects("users").forEach { u ->
            val user = ChatUser(u.str("user_id")!!, u.str("nickname") ?: "", u.str("profile_url") ?: "", u.str("access_token"))
            u.obj("metadata")?.entrySet()?.forEach { (k, v) -> user.metadata[k] = v.asString }
            users[user.id] = user
        }
        val start = now()
        fun channelOf(c: JsonObject, open: Boolean) = Channel(c.str("channel_url")!!, open, start).apply {
            name = c.str("name") ?: ""
            coverUrl = c.str("cover_url") ?: ""
            data = c.str("data") ?: ""
            customType = c.str("custom_type") ?: ""
            isDistinct = c.bool("is_distinct") ?: false
            isPublic = c.bool("is_public") ?: false
            frozen = c.bool("freeze") ?: false
            c.strings("operators").forEach { operators.add(it) }
            c.obj("metadata")?.entrySet()?.forEach { (k, v) -> metadata[k] = v.asString }
            channels[url] = this
        }
        seed.objects("open_channels").forEach { channelOf(it, true) }
        seed.objects("group_channels").forEach { c ->
            val channel = channelOf(c, false)
            c.strings("members").forEach { user(it); channel.members[it] = Member(it, "joined", 0L, start) }
            val messages = c.objects("messages")
            messages.forEachIndexed { i, m ->
                val ts = m.long("created_at") ?: (start - (messages.size - i) * 60_000L)
                val message = Message(nextId(), m.str("type") ?: "MESG", channel, m.str("user_id"), ts)
                message.text = m.str("message") ?: ""
                message.parentId = m.long("parent_message_id") ?: 0L
                channel.messages.add(message)
            }
            channel.members.values.forEach { it.readTs = channel.messages.lastOrNull { m -> m.userId == it.userId }?.createdAt ?: 0L }
        }
        applicationAttributes = seed.strings("application_attributes")
        seed.obj("emoji")?.let { emoji ->
            emojiHash = emoji.str("emoji_hash") ?: ""
            emojiCategories = emoji.getAsJsonArray("emoji_categories") ?: JsonArray()
        }
    }

    companion object {
        /** The default seed, beside this file. */
        val DEFAULT_SEED = File("stubs/chatserver/seed.json")

        /** Reads [file], putting this server's own address where the seed says `{server}`. */
        fun readSeed(file: File, baseUrl: String): JsonObject =
            JsonParser.parseString(file.readText().replace("{server}", baseUrl)).asJsonObject
    }
}

internal fun Map<String, String>.toJson() = JsonObject().also { o -> forEach { (k, v) -> o.addProperty(k, v) } }

internal fun Collection<String>.toJsonArray() = JsonArray().also { a -> forEach { a.add(it) } }

internal fun JsonObject.str(key: String): String? = get(key)?.takeUnless { it.isJsonNull }?.let { if (it.isJsonPrimitive) it.asString else it.toString() }

internal fun JsonObject.long(key: String): Long? = str(key)?.toLongOrNull()

internal fun JsonObject.int(key: String): Int? = str(key)?.toIntOrNull()

internal fun JsonObject.bool(key: String): Boolean? = str(key)?.toBooleanStrictOrNull()

internal fun JsonObject.obj(key: String): JsonObject? = get(key)?.takeIf { it.isJsonObject }?.asJsonObject

internal fun JsonObject.objects(key: String): List<JsonObject> =
    get(key)?.takeIf { it.isJsonArray }?.asJsonArray?.filter { it.isJsonObject }?.map { it.asJsonObject } ?: emptyList()

/** A list given as a JSON array or as one comma-separated string. */
internal fun JsonObject.strings(key: String): List<String> = when (val value: JsonElement? = get(key)) {
    null -> emptyList()
    else -> if (value.isJsonArray) value.asJsonArray.map { it.asString } else splitList(str(key))
}

internal fun splitList(value: String?): List<String> = value?.split(",")?.map { it.trim() }?.filter { it.isNotEmpty() } ?: emptyList()
