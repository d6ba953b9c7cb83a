// Stand-in for the chat service's server, which is not served here: the REST API of the in-memory
// chat server (stubs/chatserver), the endpoints of the SDK's ApiEndpoint under `/v3` and `/v3/sdk`.
// Each route reads the path, query and body the SDK's requests build, changes ChatState and answers
// in the keys the SDK's parsers read; what a change means for the channel's members goes out to
// them over their sockets as the same events the socket commands cause.
package chatserver

import com.google.gson.JsonArray
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import okhttp3.HttpUrl
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.MultipartReader
import okhttp3.mockwebserver.RecordedRequest
import java.awt.RenderingHints
import java.awt.image.BufferedImage
import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import javax.imageio.ImageIO

/** A request body: the JSON object, or a multipart form's text fields with its file parts. */
class Body(val json: JsonObject, val files: Map<String, Pair<String, ByteArray>> = emptyMap())

class RestRoutes(private val server: ChatServer) {
    private val state get() = server.state

    fun answer(request: RecordedRequest): JsonElement {
        val url = request.requestUrl!!
        var path = url.pathSegments.drop(1)
        if (path.firstOrNull() == "sdk" && path.size > 1) path = path.drop(1)
        val me = server.caller(request)
        val body = readBody(request)
        return when (path[0]) {
            "users" -> users(request.method!!, path.drop(1), url, body, me, request)
            "group_channels", "open_channels" -> channels(request.method!!, path[0] == "open_channels", path.drop(1), url, body, me)
            "emoji_categories" -> JsonObject().apply {
                addProperty("emoji_hash", state.emojiHash)
                add("emoji_categories", state.emojiCategories)
            }
            "sdk", "statistics" -> JsonObject().also { state.statistics.add(body.json) }
            "search" -> search(url, me)
            "storage" -> upload(body, me)
            else -> throw ApiError(400201, "No such route: ${url.encodedPath}", 404)
        }
    }

    private fun readBody(request: RecordedRequest): Body {
        val type = request.getHeader("Content-Type") ?: ""
        if (type.startsWith("multipart/")) {
            val fields = JsonObject()
            val files = HashMap<String, Pair<String, ByteArray>>()
            MultipartReader(request.body, type.toMediaType().parameter("boundary")!!).use { reader ->
                while (true) {
                    val part = reader.nextPart() ?: break
                    val disposition = part.headers["Content-Disposition"] ?: ""
                    val name = Regex("name=\"([^\"]*)\"").find(disposition)?.groupValues?.get(1) ?: continue
                    val filename = Regex("filename=\"([^\"]*)\"").find(disposition)?.groupValues?.get(1)
                    val bytes = part.body.readByteArray()
                    if (filename != null) files[name] = filename to bytes else fields.addProperty(name, String(bytes))
                }
            }
            return Body(fields, files)
        }
        val text = request.body.readUtf8()
        val json = runCatching { JsonParser.parseString(text).asJsonObject }.getOrElse { JsonObject() }
        return Body(json)
    }

    private fun HttpUrl.param(name: String) = queryParameter(name)

    private fun HttpUrl.list(name: String) = splitList(queryParameter(name))

    private fun HttpUrl.flag(name: String, default: Boolean) = queryParameter(name)?.toBooleanStrictOrNull() ?: default

    /** One page of [items] from the `token` (an offset) and `limit` of the query. */
    private fun <T> page(items: List<T>, url: HttpUrl, key: String, render: (T) -> JsonElement): JsonObject {
        val start = url.param("token")?.toIntOrNull() ?: 0
        val end = minOf(items.size, start + (url.param("limit")?.toIntOrNull() ?: 20))
        return JsonObject().apply {
            add(key, JsonArray().also { a -> items.subList(minOf(start, end), end).forEach { a.add(render(it)) } })
            addProperty("next", if (end < items.size) end.toString() else "")
        }
    }

    private fun ok() = JsonObject()

    private fun self(me: String?, userId: String) {
        if (me != userId) throw ApiError(400108, "Not allowed for another user.", 403)
    }

    // ---- users

    private fun users(method: String, path: List<String>, url: HttpUrl, body: Body, me: String?, request: RecordedRequest): JsonElement {
        if (path.isEmpty()) {
            val ids = url.list("user_ids")
            val key = url.param("metadatakey")
            val values = url.list("metadatavalues_in")
            val nickname = url.param("nickname_startswith")
            val found = state.users.values.filter { u ->
                (ids.isEmpty() || u.id in ids) && (nickname == null || u.nickname.startsWith(nickname)) &&
                    (key == null || values.isEmpty() || u.metadata[key] in values)
            }
            return page(found, url, "users") { it.toJson() }
        }
        val user = state.users[path[0]] ?: throw ApiError(400201, "User not found: ${path[0]}", 404)
        return when (path.getOrNull(1)) {
            null -> if (method == "PUT") {
                self(me, user.id)
                body.json.str("nickname")?.let { user.nickname = it }
                body.json.str("profile_url")?.let { user.profileUrl = it }
                if (body.json.has("preferred_languages")) user.preferredLanguages = body.json.strings("preferred_languages")
                body.files["profile_file"]?.let { (name, bytes) ->
                    user.profileUrl = state.fileUrl(state.storeFile(name, mimeOf(name), bytes, user.id))
                }
                user.toJson()
            } else user.toJson()
            "my_group_channels" -> if (path.getOrNull(2) == "changelogs") channelChangeLogs(user.id, url) else myGroupChannels(user.id, url)
            "push_preference" -> {
                self(me, user.id)
                val channelUrl = path.getOrElse(2) { throw ApiError(400100, "channel_url is missing.") }
                if (method == "PUT") user.pushPreferences[state.channel(channelUrl).url] = body.json.str("push_trigger_option") ?: "default"
                JsonObject().apply { addProperty("push_trigger_option", user.pushPreferences[channelUrl] ?: "default") }
            }
            "session_key" -> {
                val token = request.getHeader("Access-Token")
                if (user.accessToken != null && user.accessToken != token) throw ApiError(400302, "Invalid access token.", 401)
                JsonObject().apply { addProperty("key", state.newSession(user.id)) }
            }
            else -> throw ApiError(400201, "No such route.", 404)
        }
    }

    private fun myGroupChannels(userId: String, url: HttpUrl): JsonObject {
        val stateFilter = url.param("member_state_filter") ?: "all"
        val customTypes = url.list("custom_types")
        val channelUrls = url.list("channel_urls")
        val exactly = url.list("members_exactly_in")
        val include = url.list("members_include_in")
        val nicknameContains = url.param("members_nickname_contains")
        val nameContains = url.param("name_contains")
        val customTypeStartsWith = url.param("custom_type_startswith")
        val hidden = url.param("hidden_mode") ?: "unhidden_only"
        val found = state.channels.values.filter { c ->
            val member = c.member(userId)
            !c.isOpen && member != null && (member.state == "joined" || member.state == "invited") &&
                when (stateFilter) {
                    "joined_only" -> member.state == "joined"
                    "invited_only", "invited_by_friend", "invited_by_non_friend" -> member.state == "invited"
                    else -> true
                } &&
                (url.flag("show_empty", false) || state.visibleMessages(c, userId).isNotEmpty()) &&
                (url.flag("show_frozen", true) || !c.frozen) &&
                (customTypes.isEmpty() || c.customType in customTypes) &&
                (customTypeStartsWith == null || c.customType.startsWith(customTypeStartsWith)) &&
                (channelUrls.isEmpty() || c.url in channelUrls) &&
                (nameContains == null || c.name.contains(nameContains, true)) &&
                (exactly.isEmpty() || c.members.keys == (exactly + userId).toSet()) &&
                (include.isEmpty() || if (url.param("query_type") == "AND") c.members.keys.containsAll(include) else include.any { it in c.members }) &&
                (nicknameContains == null || c.members.keys.any { state.users[it]?.nickname?.contains(nicknameContains, true) == true }) &&
                when (hidden) {
                    "all" -> true
                    "unhidden_only" -> member.hiddenState == "unhidden"
                    "hidden_only" -> member.hiddenState != "unhidden"
                    else -> member.hiddenState == hidden
                } &&
                (url.param("unread_filter") != "unread_message" || state.unreadCount(c, userId) > 0) &&
                when (url.param("public_mode")) {
                    "public" -> c.isPublic
                    "private" -> !c.isPublic
                    else -> true
                } &&
                when (url.param("super_mode")) {
                    "super" -> c.isSuper
                    "nonsuper" -> !c.isSuper
                    "broadcast_only" -> c.isBroadcast
                    else -> true
                }
        }
        val lastTs = { c: Channel -> state.visibleMessages(c, userId).lastOrNull()?.createdAt ?: c.createdAt }
        val sorted = when (url.param("order")) {
            "chronological" -> found.sortedByDescending { it.createdAt }
            "channel_name_alphabetical" -> found.sortedBy { it.name.lowercase() }
            "metadata_value_alphabetical" -> found.sortedBy { it.metadata[url.param("metadata_order_key")] ?: "" }
            else -> found.sortedByDescending(lastTs)
        }
        return page(sorted, url, "channels") { state.channelJson(it, userId) }.apply { addProperty("ts", state.now()) }
    }

    /** The user's channels changed since the token (a timestamp) or change_ts, and the ones gone. */
    private fun channelChangeLogs(userId: String, url: HttpUrl): JsonObject {
        val since = (url.param("token")?.takeIf { it.isNotEmpty() } ?: url.param("change_ts"))?.toLongOrNull() ?: 0L
        val customTypes = url.list("custom_types")
        val mine = state.channels.values.filter { !it.isOpen && it.member(userId)?.state in setOf("joined", "invited") }
        val updated = mine.filter { it.updatedAt > since && (customTypes.isEmpty() || it.customType in customTypes) }
        val gone = state.deletedChannels.filter { it.second > since }.map { it.first } +
            state.channels.values.filter { c -> (c.leftAt[userId] ?: 0L) > since && c.member(userId) == null }.map { it.url }
        return JsonObject().apply {
            add("updated", JsonArray().also { a -> updated.forEach { a.add(state.channelJson(it, userId)) } })
            add("deleted", gone.toJsonArray())
            // has_more is fixed to false and every change since the token goes out in one answer,
            // unlike the real service, which splits a long changelog into pages and sets has_more
            // while more remain.
            addProperty("has_more", false)
            addProperty("next", state.now().toString())
        }
    }

    // ---- channels

    private fun channels(method: String, open: Boolean, path: List<String>, url: HttpUrl, body: Body, me: String?): JsonElement {
        if (path.isEmpty()) {
            // Listing channels at the root path and creating open channels are not served here and
            // answer 404, unlike the real service, which creates open channels by POST and lists
            // channels by GET on this path.
            if (open || method != "POST") throw ApiError(400201, "No such route.", 404)
            return createGroupChannel(body, me ?: throw ApiError(400108, "No user.", 401))
        }
        val channel = state.channel(path[0])
        if (channel.isOpen != open) throw ApiError(400201, "Channel not found: ${path[0]}", 404)
        val rest = path.drop(1)
        return when (rest.firstOrNull()) {
            null -> when (method) {
                "PUT" -> updateChannel(channel, body, me)
                "DELETE" -> {
                    operatorOrMember(channel, me)
                    server.systemEvent(channel, 11, JsonObject().apply { addProperty("is_deleted", true) })
                    state.channels.remove(channel.url)
                    state.deletedChannels.add(channel.url to state.now())
                    ok()
                }
                else -> state.channelJson(channel, me)
            }
            "messages" -> messages(method, channel, rest.drop(1), url, body, me)
            "ban", "mute" -> restrictions(method, rest[0] == "ban", channel, rest.getOrNull(1), url, body, me)
            "operators" -> operators(method, channel, url, body, me)
            "participants" -> page(channel.participants.toList(), url, "participants") { state.userJson(it) }
            "members" -> members(channel, url)
            "freeze" -> {
                operator(channel, me)
                channel.frozen = body.json.bool("freeze") ?: true
                server.systemEvent(channel, if (channel.frozen) 7 else 8, JsonObject().apply { addProperty("freeze", channel.frozen) })
                state.channelJson(channel, me)
            }
            "invite" -> {
                val inviter = me ?: throw ApiError(400108, "No user.", 401)
                if (!channel.joined(inviter)) throw ApiError(900020, "Not a member of the channel.")
                val ts = state.now()
                val invitees = body.json.strings("user_ids").filter { !channel.joined(it) && !state.restricted(channel.bans, it) }
                invitees.forEach { id ->
                    state.user(id)
                    channel.members[id] = Member(id, "joined", ts, ts).apply { inviterId = inviter }
                }
                server.systemEvent(channel, 5, JsonObject().apply {
                    add("inviter", state.userJson(inviter))
                    add("invitees", JsonArray().also { a -> invitees.forEach { a.add(state.memberJson(channel, it)) } })
                    addProperty("invited_at", ts)
                })
                state.channelJson(channel, me)
            }
            "leave" -> {
                val userId = body.json.str("user_id") ?: me ?: throw ApiError(400108, "No user.", 401)
                self(me, userId)
                if (channel.member(userId) == null) throw ApiError(900020, "Not a member of the channel.")
                val data = state.userJson(userId)
                channel.members.remove(userId)
                channel.operators.remove(userId)
                channel.leftAt[userId] = state.now()
                server.systemEvent(channel, 4, data.apply { addProperty("member_count", channel.members.size) }, listOf(userId))
                ok()
            }
            else -> throw ApiError(400201, "No such route.", 404)
        }
    }

    private fun operator(channel: Channel, me: String?) {
        if (me !in channel.operators) throw ApiError(400108, "Not an operator of the channel.", 403)
    }

    private fun operatorOrMember(channel: Channel, me: String?) {
        if (me !in channel.operators && (channel.operators.isNotEmpty() || channel.member(me) == null)) {
            throw ApiError(400108, "Not an operator of the channel.", 403)
        }
    }

    private fun createGroupChannel(body: Body, me: String): JsonObject {
        val json = body.json
        val userIds = (json.strings("user_ids") + me).distinct()
        val distinct = json.bool("is_distinct") ?: false
        if (distinct) {
            state.channels.values.firstOrNull { !it.isOpen && it.isDistinct && it.members.keys == userIds.toSet() }
                ?.let { return state.channelJson(it, me).apply { addProperty("is_created", false) } }
        }
        val url = json.str("channel_url") ?: "group_channel_${java.util.UUID.randomUUID().toString().replace("-", "")}"
        if (url in state.channels) throw ApiError(400202, "The channel url is in use.")
        val ts = state.now()
        val channel = Channel(url, false, ts).apply {
            name = json.str("name") ?: ""
            coverUrl = json.str("cover_url") ?: ""
            data = json.str("data") ?: ""
            customType = json.str("custom_type") ?: ""
            isDistinct = distinct
            isPublic = json.bool("is_public") ?: false
            isSuper = json.bool("is_super") ?: false
            isBroadcast = json.bool("is_broadcast") ?: false
            isEphemeral = json.bool("is_ephemeral") ?: false
            isDiscoverable = json.bool("is_discoverable") ?: isPublic
            accessCode = json.str("access_code")
            messageSurvivalSeconds = json.int("message_survival_seconds") ?: -1
            createdBy = me
            json.strings("operator_ids").forEach { operators.add(it) }
        }
        body.files["cover_file"]?.let { (name, bytes) -> channel.coverUrl = state.fileUrl(state.storeFile(name, mimeOf(name), bytes, me)) }
        userIds.forEach { state.user(it); channel.members[it] = Member(it, "joined", ts, ts) }
        state.channels[url] = channel
        server.systemEvent(channel, 3, JsonObject().apply {
            add("users", JsonArray().also { a -> userIds.forEach { a.add(state.memberJson(channel, it)) } })
        })
        return state.channelJson(channel, me).apply { addProperty("is_created", true) }
    }

    private fun updateChannel(channel: Channel, body: Body, me: String?): JsonObject {
        operatorOrMember(channel, me)
        val json = body.json
        json.str("name")?.let { channel.name = it }
        json.str("cover_url")?.let { channel.coverUrl = it }
        json.str("data")?.let { channel.data = it }
        json.str("custom_type")?.let { channel.customType = it }
        json.bool("is_public")?.let { channel.isPublic = it }
        json.bool("is_distinct")?.let { channel.isDistinct = it }
        json.bool("is_discoverable")?.let { channel.isDiscoverable = it }
        json.str("access_code")?.let { channel.accessCode = it.ifEmpty { null } }
        json.int("message_survival_seconds")?.let { channel.messageSurvivalSeconds = it }
        if (json.has("operator_ids")) {
            channel.operators.clear()
            channel.operators.addAll(json.strings("operator_ids"))
        }
        body.files["cover_file"]?.let { (name, bytes) -> channel.coverUrl = state.fileUrl(state.storeFile(name, mimeOf(name), bytes, me)) }
        server.systemEvent(channel, 10, null)
        return state.channelJson(channel, me)
    }

    private fun members(channel: Channel, url: HttpUrl): JsonObject {
        val operatorFilter = url.param("operator_filter") ?: "all"
        val muted = url.param("muted_member_filter") ?: "all"
        val stateFilter = url.param("member_state_filter") ?: "all"
        val nickname = url.param("nickname_startswith")
        val found = channel.members.values.filter { m ->
            val isOperator = m.userId in channel.operators
            val isMuted = state.restricted(channel.mutes, m.userId)
            (m.state == "joined" || m.state == "invited") &&
                (operatorFilter == "all" || (operatorFilter == "operator") == isOperator) &&
                (muted == "all" || (muted == "muted") == isMuted) &&
                when (stateFilter) {
                    "joined_only" -> m.state == "joined"
                    "invited_only", "invited_by_friend", "invited_by_non_friend" -> m.state == "invited"
                    else -> true
                } &&
                (nickname == null || state.users[m.userId]?.nickname?.startsWith(nickname) == true)
        }.let { list ->
            when (url.param("order")) {
                "operator_then_member_alphabetical" -> list.sortedWith(compareBy({ it.userId !in channel.operators }, { state.users[it.userId]?.nickname ?: "" }))
                "member_nickname_alphabetical" -> list.sortedBy { state.users[it.userId]?.nickname ?: "" }
                else -> list
            }
        }
        return page(found, url, "members") { state.memberJson(channel, it.userId) }
    }

    private fun operators(method: String, channel: Channel, url: HttpUrl, body: Body, me: String?): JsonElement {
        if (method == "GET") return page(channel.operators.toList(), url, "operators") { state.userJson(it) }
        operatorOrMember(channel, me)
        val ids = body.json.strings("operator_ids").ifEmpty { url.list("operator_ids") }
        if (method == "POST") channel.operators.addAll(ids) else channel.operators.removeAll(ids.toSet())
        server.systemEvent(channel, 9, JsonObject().apply {
            add("operators", JsonArray().also { a -> channel.operators.forEach { a.add(state.userJson(it)) } })
        })
        return ok()
    }

    /** Bans and mutes: list, add (for `seconds`, -1 for good), look one up, lift one. */
    private fun restrictions(method: String, ban: Boolean, channel: Channel, userId: String?, url: HttpUrl, body: Body, me: String?): JsonElement {
        val map = if (ban) channel.bans else channel.mutes
        val type = if (ban) "banned" else "muted"
        if (userId == null && method == "GET") {
            val now = state.now()
            return page(map.filterValues { it.isActive(now) }.toList(), url, if (ban) "banned_list" else "muted_list") { (id, r) ->
                state.restrictedJson(id, r, type)
            }
        }
        if (userId != null && method == "GET") {
            val r = map[userId]?.takeIf { it.isActive(state.now()) }
            return JsonObject().apply {
                addProperty("is_muted", r != null)
                addProperty("description", r?.description ?: "")
                addProperty("start_at", r?.startAt ?: -1L)
                addProperty("end_at", r?.endAt ?: -1L)
                addProperty("remaining_duration", r?.let { if (it.endAt < 0) -1L else it.endAt - state.now() } ?: -1L)
            }
        }
        operator(channel, me)
        if (method == "POST") {
            val target = body.json.str("user_id") ?: throw ApiError(400100, "user_id is missing.")
            val seconds = body.json.long("seconds") ?: -1L
            val now = state.now()
            val restriction = Restriction(body.json.str("description") ?: "", now, if (seconds < 0) -1L else now + seconds * 1000)
            map[target] = restriction
            val data = state.restrictedJson(target, restriction, type)
            server.systemEvent(channel, if (ban) 20 else 18, data, listOf(target))
            if (ban) {
                channel.members.remove(target)
                channel.participants.remove(target)
                channel.leftAt[target] = now
            }
            return data
        }
        val target = userId ?: throw ApiError(400100, "user_id is missing.")
        map.remove(target) ?: throw ApiError(400201, "Not $type: $target", 404)
        server.systemEvent(channel, if (ban) 21 else 19, state.userJson(target), listOf(target))
        return ok()
    }

    // ---- messages

    private fun messages(method: String, channel: Channel, path: List<String>, url: HttpUrl, body: Body, me: String?): JsonElement {
        val first = path.firstOrNull()
        return when {
            first == null && method == "POST" -> {
                val sender = body.json.str("user_id") ?: me ?: throw ApiError(400108, "No user.", 401)
                self(me, sender)
                val type = body.json.str("message_type") ?: "MESG"
                val message = state.postMessage(channel, sender, type, body.json)
                server.sendTo(server.audience(channel) - sender, type, state.messageJson(message))
                state.messageJson(message)
            }
            first == null -> listMessages(channel, url, me)
            first == "changelogs" -> messageChangeLogs(channel, url, me)
            first == "gap" -> gap(channel, url, me)
            path.getOrNull(1) == "reactions" -> {
                val userId = body.json.str("user_id") ?: me ?: throw ApiError(400108, "No user.", 401)
                self(me, userId)
                if (!channel.isOpen && !channel.joined(userId)) throw ApiError(900020, "Not a member of the channel.")
                val key = body.json.str("reaction") ?: url.param("reaction") ?: throw ApiError(400100, "reaction is missing.")
                val event = state.react(channel, userId, first.toLong(), key, method == "POST")
                server.sendTo(server.audience(channel), "MRCT", event)
                event
            }
            method == "DELETE" -> {
                val ts = state.deleteMessage(channel, me, first.toLong())
                server.sendTo(server.audience(channel), "DELM", JsonObject().apply {
                    addProperty("channel_url", channel.url)
                    addProperty("channel_type", channel.channelType)
                    addProperty("msg_id", first.toLong())
                    addProperty("ts", ts)
                })
                ok()
            }
            method == "PUT" -> {
                val (message, oldValues) = state.updateMessage(channel, me ?: "", first.toLong(), body.json)
                val json = state.messageJson(message).apply { add("old_values", oldValues) }
                server.sendTo(server.audience(channel) - (me ?: ""), if (message.type == "FILE") "FEDI" else "MEDI", json)
                json
            }
            else -> channel.message(first.toLong())?.let { state.messageJson(it) } ?: throw ApiError(400201, "Message not found.", 404)
        }
    }

    /** Whether [message] passes the list filters of the query: type, custom types, senders, replies. */
    private fun listed(message: Message, url: HttpUrl): Boolean {
        val type = url.param("message_type")
        val customTypes = url.list("custom_types").filter { it != "*" }
        val senders = url.list("sender_ids") + url.list("sender_user_id")
        val parent = url.param("parent_message_id")?.toLongOrNull()
        val replies = url.param("include_reply_type") ?: "none"
        return (type.isNullOrEmpty() || message.type == type) &&
            (customTypes.isEmpty() || message.customType in customTypes) &&
            (senders.isEmpty() || message.userId in senders) &&
            if (parent != null) message.parentId == parent else (message.parentId == 0L || replies == "all")
    }

    /** Messages around message_ts (or message_id): prev_limit before it, next_limit after it. */
    private fun listMessages(channel: Channel, url: HttpUrl, me: String?): JsonObject {
        val all = state.visibleMessages(channel, me).filter { listed(it, url) }.sortedBy { it.createdAt }
        val pivot = url.param("message_id")?.toLongOrNull()?.let { id -> channel.message(id)?.createdAt }
            ?: url.param("message_ts")?.toLongOrNull() ?: Long.MAX_VALUE
        val include = url.flag("include", false)
        val prev = all.filter { it.createdAt < pivot || (include && it.createdAt == pivot) }.takeLast(url.param("prev_limit")?.toIntOrNull() ?: 0)
        val next = all.filter { it.createdAt > pivot }.take(url.param("next_limit")?.toIntOrNull() ?: 0)
        val result = (prev + next).let { if (url.flag("reverse", false)) it.reversed() else it }
        return JsonObject().apply { add("messages", JsonArray().also { a -> result.forEach { a.add(state.messageJson(it)) } }) }
    }

    private fun messageChangeLogs(channel: Channel, url: HttpUrl, me: String?): JsonObject {
        val since = (url.param("token")?.takeIf { it.isNotEmpty() } ?: url.param("change_ts"))?.toLongOrNull() ?: 0L
        val updated = state.visibleMessages(channel, me).filter { it.updatedAt > since }
        return JsonObject().apply {
            add("updated", JsonArray().also { a -> updated.forEach { a.add(state.messageJson(it)) } })
            add("deleted", JsonArray().also { a ->
                channel.deletedMessages.filter { it.second > since }.forEach { (id, ts) ->
                    a.add(JsonObject().apply { addProperty("message_id", id); addProperty("deleted_at", ts) })
                }
            })
            // As with channel changelogs, has_more is always false here and every message change
            // since the token comes back at once, where the real service pages a long changelog.
            addProperty("has_more", false)
            addProperty("next", state.now().toString())
        }
    }

    /**
     * The messages of a gap between two cached ranges: after prev_end_ts going forward and before
     * next_start_ts going back, at most as many as the cache holds on each side.
     */
    private fun gap(channel: Channel, url: HttpUrl, me: String?): JsonObject {
        val from = url.param("prev_end_ts")?.toLongOrNull() ?: 0L
        val to = url.param("next_start_ts")?.toLongOrNull() ?: Long.MAX_VALUE
        val inGap = state.visibleMessages(channel, me).filter { listed(it, url) && it.createdAt > from && it.createdAt < to }
        val limit = maxOf(url.param("prev_cache_count")?.toIntOrNull() ?: 0, url.param("next_cache_count")?.toIntOrNull() ?: 0, 1) * 2
        return JsonObject().apply {
            addProperty("is_huge_gap", inGap.size > 2 * limit)
            add("prev_messages", JsonArray().also { a -> inGap.take(limit).forEach { a.add(state.messageJson(it)) } })
            add("next_messages", JsonArray().also { a -> inGap.drop(limit).takeLast(limit).forEach { a.add(state.messageJson(it)) } })
            addProperty("prev_hasmore", inGap.size > limit)
            // next_hasmore is fixed to false, so the SDK never fills the part of the gap near
            // next_start_ts from more requests, unlike the real service, which can report more on
            // that side too.
            addProperty("next_hasmore", false)
        }
    }

    // ---- search and storage

    /** Messages of the user's channels that hold the query, newest first (or by score), paged by an offset token. */
    private fun search(url: HttpUrl, me: String?): JsonObject {
        val query = url.param("query") ?: ""
        val exact = url.flag("exact_match", false)
        val from = url.param("message_ts_from")?.toLongOrNull() ?: 0L
        val to = url.param("message_ts_to")?.toLongOrNull() ?: Long.MAX_VALUE
        val channelUrl = url.param("channel_url")
        val customType = url.param("custom_type")
        val words = query.lowercase().split(Regex("\\s+")).filter { it.isNotEmpty() }
        val hits = state.channels.values
            .filter { !it.isOpen && it.joined(me ?: "") && (channelUrl == null || it.url == channelUrl) && (customType == null || it.customType == customType) }
            .flatMap { state.visibleMessages(it, me) }
            .filter { m ->
                val text = m.text.lowercase()
                m.type != "ADMM" && m.createdAt in from..to &&
                    if (exact) text.split(Regex("\\W+")).let { t -> words.all { it in t } } else words.isNotEmpty() && words.all { it in text }
            }
        val score = { m: Message -> words.sumOf { w -> m.text.lowercase().windowed(w.length).count { it == w } } }
        val sorted = if (url.param("sort_field") == "score") hits.sortedWith(compareByDescending(score).thenByDescending { it.createdAt })
        else hits.sortedByDescending { it.createdAt }
        val ordered = if (url.flag("reverse", false)) sorted.reversed() else sorted
        return page(ordered, url, "results") { state.messageJson(it) }.apply {
            addProperty("total_count", ordered.size)
            addProperty("has_next", get("next").asString.isNotEmpty())
        }
    }

    /** Keeps the uploaded file and answers the URL this server serves it under, with thumbnails of an image. */
    private fun upload(body: Body, me: String?): JsonObject {
        val (name, bytes) = body.files["file"] ?: throw ApiError(400100, "file is missing.")
        val type = mimeOf(name)
        val file = state.storeFile(name, type, bytes, me)
        val image = runCatching { ImageIO.read(ByteArrayInputStream(bytes)) }.getOrNull()
        val thumbnails = JsonArray()
        body.json.entrySet().filter { it.key.startsWith("thumbnail") }.sortedBy { it.key }.forEach { (_, size) ->
            val (w, h) = size.asString.split(",").map { it.trim().toInt() }
            thumbnails.add(JsonObject().apply {
                addProperty("width", w)
                addProperty("height", h)
                if (image != null) {
                    val thumb = scale(image, w, h)
                    val out = ByteArrayOutputStream().also { ImageIO.write(thumb, "png", it) }
                    addProperty("real_width", thumb.width)
                    addProperty("real_height", thumb.height)
                    addProperty("url", state.fileUrl(state.storeFile("thumbnail_$name.png", "image/png", out.toByteArray(), me)))
                } else {
                    addProperty("url", state.fileUrl(file))
                }
            })
        }
        return JsonObject().apply {
            addProperty("url", state.fileUrl(file))
            addProperty("name", name)
            addProperty("type", type)
            addProperty("file_size", bytes.size)
            add("thumbnails", thumbnails)
            // require_auth is always false in this stub, so the URLs it answers are fetched with
            // no session, unlike the real service, where it can be true for files that need
            // authentication.
            addProperty("require_auth", false)
        }
    }

    private fun scale(image: BufferedImage, maxWidth: Int, maxHeight: Int): BufferedImage {
        val ratio = minOf(1.0, maxWidth.toDouble() / image.width, maxHeight.toDouble() / image.height)
        val w = maxOf(1, (image.width * ratio).toInt())
        val h = maxOf(1, (image.height * ratio).toInt())
        return BufferedImage(w, h, BufferedImage.TYPE_INT_ARGB).also {
            val g = it.createGraphics()
            g.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR)
            g.drawImage(image, 0, 0, w, h, null)
            g.dispose()
        }
    }

    private fun mimeOf(name: String) = java.net.URLConnection.guessContentTypeFromName(name) ?: "application/octet-stream"
}
