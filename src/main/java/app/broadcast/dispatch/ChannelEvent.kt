package app.broadcast.dispatch

import app.channel.ChannelType
import app.chat.core.AppSession
import app.chat.sender.ChannelQuery
import app.chat.sender.User
import app.util.getAsOrNull
import com.google.gson.JsonArray
import com.google.gson.JsonObject

/**
 * A system event of a channel: its kind, the channel, when, and in "data" what the kind carries
 * (the user it is about, inviter and invitees, joiners, operators, changed metadata, ...).
 */
class ChannelEvent internal constructor(private val context: AppSession, private val json: JsonObject) {
    /**
     * This is null when the event carries no "data" object. Every accessor below then returns
     * null, an empty collection or its default.
     */
    private val data: JsonObject? = json.getAsOrNull<JsonObject>("data")

    val channelType: ChannelType = ChannelType.from(json.getAsOrNull<String>("channel_type") ?: "")

    /**
     * A missing or unknown "cat" gives NONE.
     */
    fun category(): ChannelEventType = ChannelEventType.from(json.getAsOrNull<Int>("cat"))

    fun channelUrl(): String = json.getAsOrNull<String>("channel_url") ?: ""

    /**
     * Defaults to 0 when "ts" is missing.
     */
    fun timestamp(): Long = json.getAsOrNull<Long>("ts") ?: 0L

    /** The user the event is about: who entered, left, typed, was muted or banned. */
    fun userJson(): JsonObject? = data

    fun participantCount(): Int? = data?.getAsOrNull<Int>("participant_count")

    fun inviter(): User? = data?.getAsOrNull<JsonObject>("inviter")?.let { User(context, it) }

    fun invitees(): List<ChannelQuery> = members("invitees")

    /** The user who declined an invitation. */
    fun invitee(): ChannelQuery? = data?.getAsOrNull<JsonObject>("invitee")?.let { ChannelQuery(context, it) }

    fun invitedAt(): Long? = data?.getAsOrNull<Long>("invited_at")

    fun joiners(): List<ChannelQuery> = members("users")

    fun operators(): List<User> = objects("operators").map { User(context, it) }

    fun frozen(): Boolean? = data?.getAsOrNull<Boolean>("freeze")

    /** Set when the channel itself was deleted rather than only left. */
    fun isDeleteChannelFlag(): Boolean = data?.getAsOrNull<Boolean>("is_deleted") ?: false

    /** A hide that also clears the messages before [hiddenTs]. */
    fun isHiddenPending(): Boolean = data?.getAsOrNull<Boolean>("hide_previous_messages") ?: false

    /**
     * Without ts_message_offset, the hide applies up to the event's own time.
     */
    fun hiddenTs(): Long = data?.getAsOrNull<Long>("ts_message_offset") ?: timestamp()

    /** Whether a new message unhides the channel; null when the event does not say. */
    fun hiddenFlag(): Boolean? = data?.getAsOrNull<Boolean>("allow_auto_unhide")

    /**
     * Meta-data and meta-counter events share the keys created, updated and deleted. Only the
     * value type differs, and entries of the other type are skipped.
     */
    fun metaDataCreated(): Map<String, String> = stringMap("created")

    fun metaDataUpdated(): Map<String, String> = stringMap("updated")

    fun metaDataDeleted(): List<String> = stringList("deleted")

    fun metaCountersCreated(): Map<String, Int> = intMap("created")

    fun metaCountersUpdated(): Map<String, Int> = intMap("updated")

    fun metaCountersDeleted(): List<String> = stringList("deleted")

    /**
     * Array entries that are not objects are skipped rather than failing the event.
     */
    private fun objects(key: String): List<JsonObject> =
        data?.getAsOrNull<JsonArray>(key)?.mapNotNull { it.getAsOrNull<JsonObject>() } ?: emptyList()

    private fun members(key: String): List<ChannelQuery> = objects(key).map { ChannelQuery(context, it) }

    private fun stringList(key: String): List<String> =
        data?.getAsOrNull<JsonArray>(key)?.mapNotNull { it.getAsOrNull<String>() } ?: emptyList()

    private fun stringMap(key: String): Map<String, String> =
        data?.getAsOrNull<JsonObject>(key)?.entrySet()
            ?.mapNotNull { (k, v) -> v.getAsOrNull<String>()?.let { k to it } }?.toMap() ?: emptyMap()

    private fun intMap(key: String): Map<String, Int> =
        data?.getAsOrNull<JsonObject>(key)?.entrySet()
            ?.mapNotNull { (k, v) -> v.getAsOrNull<Int>()?.let { k to it } }?.toMap() ?: emptyMap()

    override fun toString(): String = "ChannelEvent(category=${category()}, channelUrl='${channelUrl()}', json=$json)"
}
