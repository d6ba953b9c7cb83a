/*
 * Holds one thumbnail's display size, real size and address, built either from a JSON object or
 * from explicit values, and writes them back to JSON under the same keys. Both constructors pass
 * through the init block, which reads the keys with two lenient readers that turn absent or
 * unreadable entries into defaults. The url property adds the session's device id only when
 * requireAuth is set, while toJson, equality and toString use the stored plain address.
 */
package app.emoji

import app.chat.core.AppSession
import com.google.gson.JsonArray
import com.google.gson.JsonElement
import com.google.gson.JsonNull
import com.google.gson.JsonObject
import com.google.gson.JsonPrimitive
import app.log.Logger
import app.util.HashCombiner

class Thumbnail(private val context: AppSession, jsonObject: JsonObject, private val requireAuth: Boolean) {

    var maxWidth: Int
        private set
    var maxHeight: Int
        private set
    var realWidth: Int
        private set
    var realHeight: Int
        private set
    /**
     * Computed on each read, so a change to the session's device id shows up in later reads.
     */
    val url: String
        get() = if (requireAuth) "$plainUrl?auth=${context.deviceId}" else plainUrl
    /**
     * Kept without the auth suffix, so toJson writes back exactly what was read.
     */
    private var plainUrl: String

    constructor(
        context: AppSession,
        requireAuth: Boolean,
        maxWidth: Int = 0,
        maxHeight: Int = 0,
        realWidth: Int = -1,
        realHeight: Int = -1,
        plainUrl: String = ""
    ) : this(context, JsonObject(), requireAuth) {
        // The delegated call has already filled defaults from an empty object; these assignments
        // replace every one of them.
        this.maxWidth = maxWidth
        this.maxHeight = maxHeight
        this.realWidth = realWidth
        this.realHeight = realHeight
        this.plainUrl = plainUrl
    }

    /**
     * Runs for both constructors, before the secondary constructor's body, so each field is always
     * initialised.
     */
    init {
        maxWidth = jsonObject.readInt("width") ?: 0
        maxHeight = jsonObject.readInt("height") ?: 0
        realWidth = jsonObject.readInt("real_width") ?: -1
        realHeight = jsonObject.readInt("real_height") ?: -1
        plainUrl = jsonObject.readString("url") ?: ""
    }

    fun toJson(): JsonElement {
        val json = JsonObject()
        json.addProperty("width", maxWidth)
        json.addProperty("height", maxHeight)
        json.addProperty("real_width", realWidth)
        json.addProperty("real_height", realHeight)
        json.addProperty("url", plainUrl)
        return json
    }

    /**
     * Returns null when the key is absent or the value cannot become an Int. A primitive goes
     * through Gson's asInt, so "12" gives 12, while "abc" throws, is logged as an error and gives
     * null.
     */
    private fun JsonObject.readInt(key: String): Int? {
        return if (has(key)) try {
            when (val node = get(key)) {
                is JsonPrimitive -> {
                    val value: JsonElement = get(key)
                    try {
                        value.asInt
                    } catch (ex: Exception) {
                        if (value !is JsonNull) {
                            Logger.error("Json parse expected : " + Int::class.javaObjectType.simpleName + ", actual: " + value)
                        }
                        null
                    }
                }
                // objects and arrays fail the cast; the failure is logged below
                is JsonObject, is JsonArray -> node as Int
                else -> null
            }
        } catch (ex: Exception) {
            // Cast failures from object or array values end up here, logged at debug level, and
            // give null.
            Logger.debug(ex)
            null
        }
        else null
    }

    /**
     * Follows the same rules as readInt; a numeric primitive such as 5 comes back as its text "5".
     */
    private fun JsonObject.readString(key: String): String? {
        return if (has(key)) try {
            when (val node = get(key)) {
                is JsonPrimitive -> {
                    val value: JsonElement = get(key)
                    try {
                        value.asString
                    } catch (ex: Exception) {
                        if (value !is JsonNull) {
                            Logger.error("Json parse expected : " + String::class.java.simpleName + ", actual: " + value)
                        }
                        null
                    }
                }
                // objects and arrays fail the cast; the failure is logged below
                is JsonObject, is JsonArray -> node as String
                else -> null
            }
        } catch (ex: Exception) {
            Logger.debug(ex)
            null
        }
        else null
    }

    /**
     * The session is not compared, so equal thumbnails from different sessions can still return
     * different url values.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is Thumbnail) return false

        if (requireAuth != other.requireAuth) return false
        if (maxWidth != other.maxWidth) return false
        if (maxHeight != other.maxHeight) return false
        if (realWidth != other.realWidth) return false
        if (realHeight != other.realHeight) return false
        if (plainUrl != other.plainUrl) return false

        return true
    }

    /**
     * Hashes the same fields that equals compares, so equal thumbnails get equal hash codes.
     */
    override fun hashCode(): Int {
        return HashCombiner.hashAll(
            maxWidth,
            maxHeight,
            realWidth,
            realHeight,
            plainUrl,
            requireAuth
        )
    }

    /**
     * Prints plainUrl, so the device id added by url never appears in this text.
     */
    override fun toString(): String {
        return "Thumbnail(requireAuth=$requireAuth, maxWidth=$maxWidth, maxHeight=$maxHeight, realWidth=$realWidth, realHeight=$realHeight, plainUrl='$plainUrl')"
    }

}
