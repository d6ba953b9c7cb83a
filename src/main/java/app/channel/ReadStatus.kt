/*
 * Models how far a user has read in a channel and builds that record from a JSON object. fromJson
 * reads the nested user and the ts field through getAsOrNull, which turns absent, JSON-null or
 * unconvertible fields into null, and it returns null when either field is missing. Equality and
 * hashing use the channel URL, timestamp and reader.
 */
package app.channel

import app.chat.core.AppSession
import app.chat.sender.User
import app.log.Logger
import app.util.HashCombiner
import com.google.gson.JsonArray
import com.google.gson.JsonElement
import com.google.gson.JsonNull
import com.google.gson.JsonObject
import com.google.gson.JsonPrimitive
import java.math.BigDecimal
import java.math.BigInteger

/**
 * Immutable record; channelUrl and channelType are private and appear only in toString.
 */
class ReadStatus(user: User, timestamp: Long, url: String?, channelType: String?) {
    private val channelType: String?
    private val channelUrl: String?
    val reader: User
    val timestamp: Long

    init {
        this.reader = user
        this.timestamp = timestamp
        this.channelUrl = url
        this.channelType = channelType
    }

    public override fun equals(o: Any?): Boolean {
        // Requires exactly the ReadStatus class; channelType is left out, so two statuses that
        // differ only in type are equal.
        if (o != null && o.javaClass == ReadStatus::class.java) {
            val that = o as ReadStatus
            return this.channelUrl == that.channelUrl && this.timestamp == that.timestamp && this.reader == that.reader
        }
        return false
    }

    public override fun hashCode(): Int {
        // Hashes the same three fields that equals compares, so equal statuses always share a
        // hash.
        return HashCombiner.hashAll(this.channelUrl, this.timestamp, this.reader)
    }

    public override fun toString(): String {
        return "ReadStatus{reader=" + this.reader + ", timestamp=" + this.timestamp + ", channelUrl='" + this.channelUrl + '\''.toChar() + ", channelType='" + this.channelType + '\''.toChar() + '}'.toChar()
    }

    companion object {
        /**
         * Returns null when user or ts is missing or unreadable; a missing channel_url becomes the
         * empty string, and a missing channel_type defaults to the GROUP type's value.
         */
        fun fromJson(context: AppSession, rootObject: JsonObject): ReadStatus? {
            var reader: User? = null
            val userJsonObject: JsonObject? = rootObject.getAsOrNull<JsonObject>("user")
            if (userJsonObject != null) {
                reader = User(context, userJsonObject)
            }
            // reader stays null only when "user" is absent or is not a JSON object.
            if (reader == null) {
                return null
            }
            val timestamp: Long? = rootObject.getAsOrNull<Long>("ts")
            if (timestamp == null) {
                return null
            }
            val channelUrl: String = rootObject.getAsOrNull<String>("channel_url") ?: ""
            val channelType: String =
                rootObject.getAsOrNull<String>("channel_type") ?: ChannelType.GROUP.value
            return ReadStatus(reader, timestamp, channelUrl, channelType)
        }
    }
}

/**
 * Reads [key] as [T]; returns null when the key is missing, holds JSON null
 * or cannot be converted, logging conversion failures.
 */
private inline fun <reified T> JsonObject.getAsOrNull(key: String): T? {
    if (!this.has(key)) {
        return null
    }
    return try {
        // JsonObject and JsonArray values are cast directly to T instead of going through a
        // converter, and JSON null falls to the else branch.
        when (this.get(key)) {
            is JsonPrimitive -> {
                val element: JsonElement = this.get(key)
                try {
                    // Chooses Gson's converter by T's class; for example, T = Long on the
                    // primitive "42" gives 42L, and a type not listed here yields null.
                    when (T::class) {
                        Byte::class -> element.asByte as T
                        Short::class -> element.asShort as T
                        Int::class -> element.asInt as T
                        Long::class -> element.asLong as T
                        Float::class -> element.asFloat as T
                        Double::class -> element.asDouble as T
                        BigDecimal::class -> element.asBigDecimal as T
                        BigInteger::class -> element.asBigInteger as T
                        Char::class -> element.asCharacter as T
                        String::class -> element.asString as T
                        Boolean::class -> element.asBoolean as T
                        JsonObject::class -> element.asJsonObject as T
                        JsonPrimitive::class -> element.asJsonPrimitive as T
                        JsonArray::class -> element.asJsonArray as T
                        JsonNull::class -> element.asJsonNull as T
                        JsonElement::class -> element as T
                        else -> null
                    }
                } catch (e: Exception) {
                    if (element !is JsonNull) {
                        // Conversion failures, such as asLong on "abc", are logged at error level
                        // and read as null.
                        Logger.error("Json parse expected : " + T::class.java.simpleName + ", actual: " + element)
                    }
                    null
                }
            }
            is JsonObject -> this.get(key) as T
            is JsonArray -> this.get(key) as T
            else -> null
        }
    } catch (e: Exception) {
        // Catches cast failures from the object and array branches, such as a JsonObject requested
        // as Long, and logs them only at debug level.
        Logger.debug(e)
        null
    }
}
