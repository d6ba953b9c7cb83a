/*
 * Holds a string key with a growing list of string values. The list is guarded by the instance
 * lock, so appends, snapshots, JSON output and toString do not run while another thread is
 * changing it. Identity rests on the key alone, because equals and hashCode ignore the values. The
 * nested Adapter connects the class to Gson in both directions: serialize defers to toJsonObject
 * and writes the properties "key" and "value", and deserialize reads those same two names back,
 * logging and dropping malformed parts.
 */
package app.emoji

import app.log.Logger
import app.util.HashCombiner
import app.util.toJsonArray
import com.google.gson.JsonArray
import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import com.google.gson.JsonNull
import com.google.gson.JsonObject
import com.google.gson.JsonParseException
import com.google.gson.JsonPrimitive
import com.google.gson.JsonSerializationContext
import com.google.gson.JsonSerializer
import java.lang.reflect.Type
import kotlin.reflect.KClass

/**
 * key is fixed at construction, and value is copied into a private list, so later changes to the
 * caller's list do not reach this object.
 */
class MessageMetaArray(
    val key: String,
    value: List<String>
) {
    private val values: MutableList<String> = value.toMutableList()

    /**
     * Appends under the instance lock, which is the same monitor that every other synchronized
     * member uses.
     */
    @Synchronized fun addValue(value: String) {
        values.add(value)
    }

    /**
     * Each element takes the lock on its own through addValue, so appends from other threads may
     * land between them; the order within value is still kept.
     */
    fun addAll(value: List<String>) {
        value.forEach { addValue(it) }
    }

    /**
     * Returns a snapshot, so callers can iterate while others append. This read takes the same
     * lock that addValue holds.
     */
    @Synchronized fun getValues(): List<String> = values.toList()

    /**
     * Builds {"key": key, "value": ...} under the lock, so a concurrent addValue cannot change
     * values while toJsonArray walks the list.
     */
    @Synchronized fun toJsonObject(): JsonObject {
        val json = JsonObject()
        json.addProperty("key", key)
        json.add("value", values.toJsonArray())
        return json
    }

    /**
     * Two arrays are equal when their classes and keys match, whatever their values, so
     * MessageMetaArray("k", listOf("a")) equals MessageMetaArray("k", emptyList()).
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false

        other as MessageMetaArray
        if (key != other.key) return false

        return true
    }

    /**
     * Hashes only key, matching equals, so arrays that differ only in their values share a hash
     * and count as one entry in a HashSet.
     */
    override fun hashCode(): Int {
        return HashCombiner.hashAll(key)
    }

    /**
     * Synchronized so the list is read under the same lock that addValue holds.
     */
    @Synchronized override fun toString(): String {
        return "MessageMetaArray(key='$key', _value=$values)"
    }

    class Adapter : JsonSerializer<MessageMetaArray>, JsonDeserializer<MessageMetaArray> {
        @Throws(JsonParseException::class)
        override fun deserialize(jsonElement: JsonElement, type: Type, jsonDeserializationContext: JsonDeserializationContext): MessageMetaArray? {
            // Anything other than a JSON object, including JsonNull, yields null rather than an
            // error.
            val jsonObj: JsonObject = if (jsonElement.isJsonObject) jsonElement.asJsonObject else return null

            // Only the branch for the expected type is ever taken.
            val key: String? =
                if (jsonObj.has("key")) {
                    try {
                        // A primitive key goes through asString, so a number or boolean becomes
                        // its text; for example, 42 becomes "42". An object or array key fails its
                        // String cast, and the outer catch logs it with Logger.debug and yields
                        // null. JsonNull falls to else.
                        when (val it = jsonObj.get("key")) { is
                            JsonPrimitive -> try { when (val t: KClass<*> = String::class) {
                                Byte::class -> jsonObj.get("key").asByte as String
                                Short::class -> jsonObj.get("key").asShort as String
                                Int::class -> jsonObj.get("key").asInt as String
                                Long::class -> jsonObj.get("key").asLong as String
                                Float::class -> jsonObj.get("key").asFloat as String
                                Double::class -> jsonObj.get("key").asDouble as String
                                java.math.BigDecimal::class -> jsonObj.get("key").asBigDecimal as String
                                java.math.BigInteger::class -> jsonObj.get("key").asBigInteger as String
                                Char::class -> jsonObj.get("key").asCharacter as String
                                String::class -> jsonObj.get("key").asString as String
                                Boolean::class -> jsonObj.get("key").asBoolean as String
                                JsonObject::class -> jsonObj.get("key").asJsonObject as String
                                JsonPrimitive::class -> jsonObj.get("key").asJsonPrimitive as String
                                JsonArray::class -> jsonObj.get("key").asJsonArray as String
                                JsonNull::class -> jsonObj.get("key").asJsonNull as String
                                JsonElement::class -> jsonObj.get("key") as String
                                else -> null }
                            } catch (e: Exception) { if (it !is JsonNull) Logger.dev ("Json parse expected : ${String::class.java.simpleName}, actual: $it"); null }
                            is JsonObject ->
                                jsonObj.get("key") as String
                            is JsonArray ->
                                jsonObj.get("key") as String
                            else -> null
                        }
                    } catch (e: Exception) { Logger.debug(e); null }
                } else null

            // No object is built without a usable key, so a missing, null, object or array key
            // makes the whole result null.
            if (key == null)
                return null

            val valueArray: JsonArray? =
                if (jsonObj.has("value")) {
                    try {
                        // Only a real JsonArray gets through. A primitive fails asJsonArray and is
                        // logged with Logger.dev, and an object fails its cast and is logged by
                        // the outer catch. JsonNull or a missing property gives null, which
                        // becomes an empty list below.
                        when (val it = jsonObj.get("value")) { is
                            JsonPrimitive -> try { when (val t: KClass<*> = JsonArray::class) {
                                Byte::class -> jsonObj.get("value").asByte as JsonArray
                                Short::class -> jsonObj.get("value").asShort as JsonArray
                                Int::class -> jsonObj.get("value").asInt as JsonArray
                                Long::class -> jsonObj.get("value").asLong as JsonArray
                                Float::class -> jsonObj.get("value").asFloat as JsonArray
                                Double::class -> jsonObj.get("value").asDouble as JsonArray
                                java.math.BigDecimal::class -> jsonObj.get("value").asBigDecimal as JsonArray
                                java.math.BigInteger::class -> jsonObj.get("value").asBigInteger as JsonArray
                                Char::class -> jsonObj.get("value").asCharacter as JsonArray
                                String::class -> jsonObj.get("value").asString as JsonArray
                                Boolean::class -> jsonObj.get("value").asBoolean as JsonArray
                                JsonObject::class -> jsonObj.get("value").asJsonObject as JsonArray
                                JsonPrimitive::class -> jsonObj.get("value").asJsonPrimitive as JsonArray
                                JsonArray::class -> jsonObj.get("value").asJsonArray as JsonArray
                                JsonNull::class -> jsonObj.get("value").asJsonNull as JsonArray
                                JsonElement::class -> jsonObj.get("value") as JsonArray
                                else -> null }
                            } catch (e: Exception) { if (it !is JsonNull) Logger.dev ("Json parse expected : ${JsonArray::class.java.simpleName}, actual: $it"); null }
                            is JsonObject ->
                                jsonObj.get("value") as JsonArray
                            is JsonArray ->
                                jsonObj.get("value") as JsonArray
                            else -> null
                        }
                    } catch (e: Exception) { Logger.debug(e); null }
                } else null

            // Each element is read with asString and kept only if that succeeds, so the list may
            // be shorter than the array. For example, ["a", 1, null, true] gives ["a", "1",
            // "true"]. The null entry is dropped without logging, while an element whose asString
            // fails for another reason is logged with Logger.dev and then dropped.
            return MessageMetaArray(key = key, value = valueArray?.flatMap { e -> val en: String? = (try { when (val t: KClass<*> = String::class) {
                        Byte::class -> e.asByte as String
                        Short::class -> e.asShort as String
                        Int::class -> e.asInt as String
                        Long::class -> e.asLong as String
                        Float::class -> e.asFloat as String
                        Double::class -> e.asDouble as String
                        java.math.BigDecimal::class -> e.asBigDecimal as String
                        java.math.BigInteger::class -> e.asBigInteger as String
                        Char::class -> e.asCharacter as String
                        String::class -> e.asString as String
                        Boolean::class -> e.asBoolean as String
                        JsonObject::class -> e.asJsonObject as String
                        JsonPrimitive::class -> e.asJsonPrimitive as String
                        JsonArray::class -> e.asJsonArray as String
                        JsonNull::class -> e.asJsonNull as String
                        JsonElement::class -> e as String
                        else -> null }
                } catch (ex: Exception) { if (e is JsonNull) null else { Logger.dev ("Json parse expected : ${String::class.java.simpleName}, actual: $e"); null } });
                if (en != null) listOf(en) else listOf() } ?: emptyList())
        }

        /**
         * Delegates to toJsonObject, so the output is taken under the instance lock and uses the
         * same property names that deserialize reads.
         */
        override fun serialize(messageMetaArray: MessageMetaArray, type: Type, jsonSerializationContext: JsonSerializationContext): JsonElement {
            return messageMetaArray.toJsonObject()
        }
    }
}
