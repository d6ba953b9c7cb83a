package app.chat.command

import com.google.gson.JsonArray
import com.google.gson.JsonElement
import com.google.gson.JsonNull
import com.google.gson.JsonObject
import com.google.gson.JsonPrimitive
import app.emoji.MentionType
import app.log.Logger
import app.request.CommandType
import java.math.BigDecimal
import java.math.BigInteger

// Reads this element as T; failures are logged (except for JsonNull) and yield null.
private inline fun <reified T : Any> JsonElement.primitiveAs(): T? {
    return try {
        // Dispatch is on the requested type, not on the element, so an element of the wrong shape
        // throws inside the accessor and is caught below.
        when (T::class) {
            Byte::class -> asByte as T
            Short::class -> asShort as T
            Int::class -> asInt as T
            Long::class -> asLong as T
            Float::class -> asFloat as T
            Double::class -> asDouble as T
            BigDecimal::class -> asBigDecimal as T
            BigInteger::class -> asBigInteger as T
            Char::class -> asCharacter as T
            String::class -> asString as T
            Boolean::class -> asBoolean as T
            JsonObject::class -> asJsonObject as T
            JsonPrimitive::class -> asJsonPrimitive as T
            JsonArray::class -> asJsonArray as T
            JsonNull::class -> asJsonNull as T
            JsonElement::class -> this as T
            else -> null
        }
    } catch (e: Exception) {
        // JsonNull is expected for absent optional values, so only other mismatches reach the dev
        // log.
        if (this !is JsonNull) {
            Logger.dev("Json parse expected : ${T::class.java.simpleName}, actual: $this")
        }
        null
    }
}

internal sealed class UserMessageCommand(
        commandType: CommandType,
        payload: String
) : BaseCommand(commandType, payload) {
    /**
     * Any failure while reading old_values leaves it null; mentionType and mentionedUserIds then
     * also stay null.
     */
    val oldValues = if (json.has("old_values")) {
        try {
            val oldValues = json["old_values"]
            when (oldValues) {
                is JsonPrimitive -> oldValues.primitiveAs<JsonObject>()
                is JsonObject, is JsonArray -> json["old_values"] as JsonObject
                else -> null
            }
        } catch (e: Exception) {
            Logger.debug(e)
            null
        }
    } else {
        null
    }
    /**
     * Both steps must succeed: a missing or unreadable mention_type gives null before
     * MentionType.from is called.
     */
    val mentionType = oldValues?.let {
        readMentionType(it)
    }?.let {
        MentionType.from(it)
    }

    /**
     * Null only when old_values is absent or unreadable; an object without mentioned_user_ids
     * gives an empty list.
     */
    val mentionedUserIds = oldValues?.let {
        readMentionedUserIds(it)
    }

    private fun readMentionType(json: JsonObject): String? = if (json.has("mention_type")) {
        try {
            val mentionType = json["mention_type"]
            when (mentionType) {
                is JsonPrimitive -> mentionType.primitiveAs()
                is JsonObject, is JsonArray -> json["mention_type"] as String
                else -> null
            }
        } catch (e: Exception) {
            Logger.debug(e)
            null
        }
    } else {
        null
    }

    // When updating user message mentioned array is located inside oldValues, So be cautious.
    private fun readMentionedArray(json: JsonObject): JsonArray? = if (json.has("mentioned_user_ids")) {
        try {
            val mentionedUserIds = json["mentioned_user_ids"]
            when (mentionedUserIds) {
                is JsonPrimitive -> mentionedUserIds.primitiveAs()
                is JsonObject, is JsonArray -> json["mentioned_user_ids"] as JsonArray
                else -> null
            }
        } catch (e: Exception) {
            Logger.debug(e)
            null
        }
    } else {
        null
    }

    /**
     * Entries that cannot be read as String are dropped, so ["a", {}, "b"] gives ["a", "b"].
     */
    private fun readMentionedUserIds(json: JsonObject): List<String> {
        val mentionedUserIds = mutableListOf<String>()

        readMentionedArray(json)?.forEach {
            it.primitiveAs<String>()?.let { userId ->
                mentionedUserIds.add(userId)
            }
        }

        return mentionedUserIds
    }
}
