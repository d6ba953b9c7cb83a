/*
 * Reads a user from server JSON into an id, which is fixed, and profile fields, which can be
 * changed only by updateProperties merging newer data for the same id. Metadata lives in a private
 * map guarded by its own lock, and readers get a copy. toJson writes the keys the constructor
 * reads, and the JSON helpers at the end give defaults for absent values.
 */
package app.chat.sender

import app.chat.core.AppSession
import app.core.ChatClient
import app.events.JsonAdapter
import app.events.ModelAdapter
import app.util.getAsOrNull
import com.google.gson.JsonObject

/**
 * A chat user as the server describes it: id, nickname, profile image, presence and metadata.
 */
open class User internal constructor(internal val context: AppSession, json: JsonObject) {

    /**
     * Presence as the server last reported it; NON_AVAILABLE when it reported none.
     */
    enum class ConnectionStatus(val value: String) {
        /**
         * Also the fallback for any unknown value.
         */
        NON_AVAILABLE("nonavailable"),
        ONLINE("online"),
        OFFLINE("offline");

        companion object {
            fun fromValue(value: String?): ConnectionStatus =
                values().firstOrNull { it.value.equals(value, ignoreCase = true) } ?: NON_AVAILABLE
        }
    }

    /**
     * Falls back to "guest_id", then to the empty string.
     */
    val userId: String = json.jsonOptString("user_id", json.jsonOptString("guest_id", ""))

    var nickname: String = json.jsonOptString("nickname", "")
        private set

    var profileUrl: String = json.jsonOptString("profile_url", "")
        private set

    /**
     * "is_online" wins when present. Example: {"is_online": false, "connection_status": "online"}
     * gives OFFLINE, and with neither key the status is NON_AVAILABLE.
     */
    var connectionStatus: ConnectionStatus = when (json.getAsOrNull<Boolean>("is_online")) {
        true -> ConnectionStatus.ONLINE
        false -> ConnectionStatus.OFFLINE
        null -> ConnectionStatus.fromValue(json.getAsOrNull<String>("connection_status"))
    }
        private set

    var lastSeenAt: Long = json.getAsOrNull<Long>("last_seen_at") ?: 0L
        private set

    var isActive: Boolean = json.jsonOptBoolean("is_active", true)
        private set

    /**
     * Keeps only string values, in payload order; an entry such as "age": 3 is dropped.
     */
    private val metaDataMap: MutableMap<String, String> = json.getAsOrNull<JsonObject>("metadata")
        ?.entrySet()?.mapNotNull { (key, value) -> value.getAsOrNull<String>()?.let { key to it } }
        ?.toMap(LinkedHashMap()) ?: LinkedHashMap()

    /**
     * A snapshot taken under the lock, so callers never see the map change while they read it.
     */
    val metaData: Map<String, String>
        get() = synchronized(metaDataMap) { metaDataMap.toMap() }

    /**
     * Takes the profile of [other], the same user as newer data describes it; a different user is
     * ignored.
     */
    open fun updateProperties(other: User) {
        // Only data for the same id is merged.
        if (other.userId != userId) return
        nickname = other.nickname
        profileUrl = other.profileUrl
        // Data with no presence keeps the known status and last-seen time instead of wiping them.
        if (other.connectionStatus != ConnectionStatus.NON_AVAILABLE) {
            connectionStatus = other.connectionStatus
            lastSeenAt = other.lastSeenAt
        }
        isActive = other.isActive
        val otherMetaData = other.metaData
        // Metadata is merged, not replaced: keys missing from the other user stay, and keys
        // present in both take its value.
        if (otherMetaData.isNotEmpty()) {
            synchronized(metaDataMap) { metaDataMap.putAll(otherMetaData) }
        }
    }

    /**
     * The user in the server's JSON form; User(context, toJson()) gives the same user back.
     */
    open fun toJson(): JsonObject = JsonObject().apply {
        jsonPut("user_id", userId)
        jsonPut("nickname", nickname)
        jsonPut("profile_url", profileUrl)
        // NON_AVAILABLE writes no "is_online", so reading the JSON back gives NON_AVAILABLE again.
        when (connectionStatus) {
            ConnectionStatus.ONLINE -> jsonPut("is_online", true)
            ConnectionStatus.OFFLINE -> jsonPut("is_online", false)
            ConnectionStatus.NON_AVAILABLE -> Unit
        }
        jsonPut("last_seen_at", lastSeenAt)
        jsonPut("is_active", isActive)
        add("metadata", JsonObject().apply { metaData.forEach { (k, v) -> addProperty(k, v) } })
    }

    /**
     * Equality and hash use the id only, so two snapshots of one user are equal even when their
     * profiles differ.
     */
    override fun equals(other: Any?): Boolean = other is User && other.userId == userId

    override fun hashCode(): Int = userId.hashCode()

    override fun toString(): String =
        "User(userId='$userId', nickname='$nickname', profileUrl='$profileUrl', connectionStatus=$connectionStatus, lastSeenAt=$lastSeenAt, isActive=$isActive)"

    internal class Adapter : ModelAdapter<User>(serializer)

    companion object {
        private val serializer = object : JsonAdapter<User>() {
            override fun fromJsonObject(json: JsonObject): User = User(ChatClient.main.context, json)

            override fun toJsonObject(o: User): JsonObject = o.toJson()
        }
    }
}

/**
 * Give the default whenever getAsOrNull gives null for the key.
 */
internal fun JsonObject.jsonOptString(key: String, default: String): String = getAsOrNull<String>(key) ?: default

internal fun JsonObject.jsonOptBoolean(key: String, default: Boolean): Boolean = getAsOrNull<Boolean>(key) ?: default

/**
 * A null value adds nothing, and a value that is not a string, number or boolean is stored as its
 * toString().
 */
internal fun JsonObject.jsonPut(key: String, value: Any?) {
    when (value) {
        null -> Unit
        is String -> addProperty(key, value)
        is Number -> addProperty(key, value)
        is Boolean -> addProperty(key, value)
        else -> addProperty(key, value.toString())
    }
}
