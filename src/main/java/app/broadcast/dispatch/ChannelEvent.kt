package app.broadcast.dispatch

import app.channel.ChannelType
import app.chat.core.AppSession
import app.chat.sender.ChannelQuery
import app.chat.sender.User
import app.util.getAsOrNull
import com.google.gson.JsonArray
import com.google.gson.JsonObject

/**
 * A system event about one channel: its category, channel, time, and in "data" the user it is
 * about with whatever the category carries (invitations, joiners, operators, counts, hiding,
 * metadata and meta counters).
 */
class ChannelEvent internal constructor(private val context: AppSession, private val json: JsonObject) {
    private val data: JsonObject? = json.getAsOrNull<JsonObject>("data")

    val channelType: ChannelType = ChannelType.from(json.getAsOrNull<String>("channel_type") ?: "")

    fun category(): ChannelEventType = ChannelEventType.from(json.getAsOrNull<Int>("cat"))

    fun channelUrl(): String = json.getAsOrNull<String>("channel_url") ?: ""

    fun timestamp(): Long = json.getAsOrNull<Long>("ts") ?: 0L

    /**
     * The user the event is about, with the counts that came along with it.
     */
    fun userJson(): JsonObject? = data

    fun inviter(): User? = data?.getAsOrNull<JsonObject>("inviter")?.let { User(context, it) }

    fun invitees(): List<ChannelQuery> = members("invitees")

    fun invitee(): User? = invitees().firstOrNull()

    fun invitedAt(): Long? = data?.getAsOrNull<Long>("invited_at")

    fun joiners(): List<ChannelQuery> = members("users")

    fun operators(): List<User> = members("operators")

    fun participantCount(): Int? = data?.getAsOrNull<Int>("participant_count")

    fun frozen(): Boolean? = data?.getAsOrNull<Boolean>("freeze")

    fun isDeleteChannelFlag(): Boolean = data?.getAsOrNull<Boolean>("delete_channel") ?: false

    fun isHiddenPending(): Boolean = data?.getAsOrNull<Boolean>("hide_previous_messages") ?: false

    fun hiddenTs(): Long = data?.getAsOrNull<Long>("ts_message_offset") ?: timestamp()

    fun hiddenFlag(): Boolean? = data?.getAsOrNull<Boolean>("allow_auto_unhide")

    fun metaDataCreated(): Map<String, String> = stringMap("created")

    fun metaDataUpdated(): Map<String, String> = stringMap("updated")

    fun metaDataDeleted(): List<String> = keys("deleted")

    fun metaCountersCreated(): Map<String, Int> = intMap("created")

    fun metaCountersUpdated(): Map<String, Int> = intMap("updated")

    fun metaCountersDeleted(): List<String> = keys("deleted")

    private fun members(key: String): List<ChannelQuery> =
        (data?.getAsOrNull<JsonArray>(key) ?: JsonArray())
            .filter { it.isJsonObject }
            .map { ChannelQuery(context, it.asJsonObject) }

    private fun stringMap(key: String): Map<String, String> =
        data?.getAsOrNull<JsonObject>(key)?.entrySet()
            ?.filter { it.value.isJsonPrimitive }
            ?.associate { it.key to it.value.asString } ?: emptyMap()

    private fun intMap(key: String): Map<String, Int> =
        data?.getAsOrNull<JsonObject>(key)?.entrySet()
            ?.filter { it.value.isJsonPrimitive && it.value.asJsonPrimitive.isNumber }
            ?.associate { it.key to it.value.asInt } ?: emptyMap()

    private fun keys(key: String): List<String> =
        (data?.getAsOrNull<JsonArray>(key) ?: JsonArray())
            .filter { it.isJsonPrimitive }
            .map { it.asString }

    override fun toString(): String = "ChannelEvent(category=${category()}, channelUrl=${channelUrl()}, ts=${timestamp()})"
}
