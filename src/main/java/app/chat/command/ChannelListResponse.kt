/*
 * Parses a member-count command payload into per-channel records for group and open channels. The
 * init block reads the inherited json tree, takes the objects in the "group_channels" and
 * "open_channels" arrays, and reads each field through valueAt, which passes primitives to
 * asOrNull for conversion. An element that lacks a required field or holds an unconvertible value
 * is dropped, and the rest of the response is still built.
 */
package app.chat.command

import app.log.Logger
import d.m.a.v.w.inbound.CommandType
import com.google.gson.JsonArray
import com.google.gson.JsonElement
import com.google.gson.JsonNull
import com.google.gson.JsonObject
import com.google.gson.JsonPrimitive
import java.math.BigDecimal
import java.math.BigInteger

internal class ChannelListResponse(
    payload: String
) : BaseCommand(CommandType.MEMBER_COUNT,  payload) {

    val groupChannels: List<GroupChannelMemberCountData>
    val openChannels: List<OpenChannelMemberCountData>

    init {
        val root = json

        // A group entry is kept only if both channel_url and ts convert, so {"channel_url":"x"}
        // with no ts is dropped.
        groupChannels = root.objectAt("group_channels").mapNotNull { obj ->
            val url = obj.valueAt<String>("channel_url") ?: return@mapNotNull null
            val ts  = obj.valueAt<Long>("ts") ?: return@mapNotNull null
            GroupChannelMemberCountData(
                obj, url, ts
            )
        }

        openChannels = json.objectAt("open_channels").mapNotNull { obj ->
            val url = obj.valueAt<String>("channel_url") ?: return@mapNotNull null
            val ts  = obj.valueAt<Long>("ts") ?: return@mapNotNull null
            // Open entries also need participant_count, so a missing count drops the entry even
            // when url and ts are present.
            val pc  = obj.valueAt<Int>("participant_count") ?: return@mapNotNull null
            OpenChannelMemberCountData(
                obj, url, ts, pc
            )
        }
    }

    // Objects of the array under the key; other elements are skipped, a missing array gives an empty list.
    private fun JsonObject.objectAt(key: String): List<JsonObject> =
        valueAt<JsonArray>(key)?.mapNotNull { it.asOrNull<JsonObject>() } ?: emptyList()

    // Value under the key as T, or null when it is missing or can't be read as T.
    private inline fun <reified T> JsonObject.valueAt(key: String): T? {
        if (!has(key)) return null
        return try {
            // T is reified, so the object and array casts are checked at runtime: asking for a
            // String from a JSON object throws ClassCastException, and the catch turns it into
            // null. A JSON null value falls to else.
            when (get(key)) {
                is JsonPrimitive -> this[key].asOrNull<T>()
                is JsonObject -> get(key) as T
                is JsonArray -> get(key) as T
                else -> null
            }
        } catch (e: Exception) {
            Logger.debug(e)
            null
        }
    }

    // Converts the element to T; a failed conversion is logged unless the element is JSON null.
    private inline fun <reified T> JsonElement.asOrNull(): T? =
        try {
            // T::class picks the matching Gson getter. A type not listed yields null without an
            // exception. A getter that can't convert, such as asLong on "abc", throws into the
            // catch.
            when (T::class) {
                Byte::class          -> asByte as T
                Short::class         -> asShort as T
                Int::class           -> asInt as T
                Long::class          -> asLong as T
                Float::class         -> asFloat as T
                Double::class        -> asDouble as T
                BigDecimal::class    -> asBigDecimal as T
                BigInteger::class    -> asBigInteger as T
                Char::class          -> asCharacter as T
                String::class        -> asString as T
                Boolean::class       -> asBoolean as T
                JsonObject::class    -> asJsonObject as T
                JsonPrimitive::class -> asJsonPrimitive as T
                JsonArray::class     -> asJsonArray as T
                JsonNull::class      -> asJsonNull as T
                JsonElement::class   -> this as T
                else                 -> null
            }
        } catch (e: Exception) {
            if (this !is JsonNull) {
                Logger.error("Json parse expected : " + T::class.java.simpleName + ", actual: " + this)
            }
            null
        }
}
