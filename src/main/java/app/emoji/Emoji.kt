package app.emoji

import app.events.JsonAdapter
import com.google.gson.JsonElement
import com.google.gson.JsonNull
import com.google.gson.JsonObject
import com.google.gson.JsonArray
import com.google.gson.JsonPrimitive
import app.log.Logger
import app.util.HashCombiner
import java.math.BigDecimal
import java.math.BigInteger

/**
 * An emoji identified by its key, with the URL of its image.
 */
class Emoji(obj : JsonObject) {

    /**
     * Never null after init: a missing, null or unreadable "key" member leaves it as the empty
     * string, and it alone decides equality and hashing.
     */
    private val key: String
    /**
     * Same rule as key: it is "" when "url" is absent or can't be read, and it takes no part in
     * equals or hashCode.
     */
    private val url: String

    init {
        // Reads "key" only when the member is present. Any failure while reading is caught below,
        // so construction does not throw for a bad value, and the elvis operator turns every null
        // outcome into "".
        this.key = (if (obj.has("key")) {
            try {
                val k = obj.get("key")
                when (k) {
                    is JsonPrimitive -> obj.get("key").let { k ->
                        try {
                            // The subject is the constant String::class, so only the String branch
                            // can match and a primitive is read through asString. Gson gives the
                            // text of a number or boolean this way, so 5 becomes "5" and true
                            // becomes "true".
                            when (String::class) {
                                Byte::class -> k.asByte as String
                                Short::class -> k.asShort as String
                                Int::class -> k.asInt as String
                                Long::class -> k.asLong as String
                                Float::class -> k.asFloat as String
                                Double::class -> k.asDouble as String
                                BigDecimal::class -> k.asBigDecimal as String
                                BigInteger::class -> k.asBigInteger as String
                                Char::class -> k.asCharacter as String
                                String::class -> k.asString as String
                                Boolean::class -> k.asBoolean as String
                                JsonObject::class -> k.asJsonObject as String
                                JsonPrimitive::class -> k.asJsonPrimitive as String
                                JsonArray::class -> k.asJsonArray as String
                                JsonNull::class -> k.asJsonNull as String
                                JsonElement::class -> k as String
                                else -> null
                            }
                        } catch(e : Exception) {
                            // Failures of the primitive read are handled here: the expected type
                            // name and the raw value are logged, and the result is null.
                            if(k !is JsonNull) Logger.dev("Json parse expected : ${String::class.java.simpleName}, actual: ${k}")
                            null
                        }
                    }
                    is JsonObject -> obj.get("key") as String
                    is JsonArray -> obj.get("key") as String
                    else -> null
                }
            } catch(e : Exception) {
                // Exceptions not handled by the inner catch are logged at debug level and give
                // null, which then becomes "".
                Logger.debug(e)
                null
            }
        } else {
            // An absent member writes no log entry and simply falls through to the "" default.
            null
        }) ?: ""

        // Parses "url" with the same steps and fallbacks as key above.
        this.url = (if (obj.has("url")) {
            try {
                val k = obj.get("url")
                when (k) {
                    is JsonPrimitive -> obj.get("url").let { k ->
                        try {
                            when (String::class) {
                                Byte::class -> k.asByte as String
                                Short::class -> k.asShort as String
                                Int::class -> k.asInt as String
                                Long::class -> k.asLong as String
                                Float::class -> k.asFloat as String
                                Double::class -> k.asDouble as String
                                BigDecimal::class -> k.asBigDecimal as String
                                BigInteger::class -> k.asBigInteger as String
                                Char::class -> k.asCharacter as String
                                String::class -> k.asString as String
                                Boolean::class -> k.asBoolean as String
                                JsonObject::class -> k.asJsonObject as String
                                JsonPrimitive::class -> k.asJsonPrimitive as String
                                JsonArray::class -> k.asJsonArray as String
                                JsonNull::class -> k.asJsonNull as String
                                JsonElement::class -> k as String
                                else -> null
                            }
                        } catch(e : Exception) {
                            if(k !is JsonNull) Logger.dev("Json parse expected : ${String::class.java.simpleName}, actual: ${k}")
                            null
                        }
                    }
                    is JsonObject -> obj.get("url") as String
                    is JsonArray -> obj.get("url") as String
                    else -> null
                }
            } catch(e : Exception) {
                Logger.debug(e)
                null
            }
        } else {
            null
        }) ?: ""
    }

    internal fun getKey(): String {
        return this.key
    }

    internal fun getUrl(): String {
        return this.url
    }

    /**
     * Builds a new object with both fields as string properties, so an Emoji constructed from this
     * output has the same key and url.
     */
    fun toJson(): JsonElement {
        val n = JsonObject()
        n.addProperty("key", this.key)
        n.addProperty("url", this.url)
        return n
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        // Compares exact runtime classes, so an instance of any subclass is never equal to an
        // Emoji, and null gives false.
        if (other?.javaClass != Emoji::class.java) return false

        other as Emoji

        // The url is ignored here, so two emojis with the same key but different urls are equal.
        return this.key == other.key
    }

    /**
     * Hashes only key, matching equals, so equal emojis have the same hash.
     */
    override fun hashCode(): Int {
        return HashCombiner.hashAll(key)
    }

    override fun toString(): String {
        return """Emoji(key='$key', url='$url')"""
    }

    companion object {

        /**
         * Converts in both directions through the constructor and toJson, so it inherits the
         * parsing defaults above, such as "" for a missing key.
         */
        private val adapter = object : JsonAdapter<Emoji>() {
            override fun fromJsonObject(jsonObject: JsonObject): Emoji {
                return Emoji(jsonObject)
            }

            override fun toJsonObject(instance: Emoji): JsonObject {
                return instance.toJson().asJsonObject
            }
        }
    }
}
