/*
 * Holds a name and a volume and converts them to and from a JSON object with the keys "name" and
 * "volume". fromJson never throws for a bad field. It substitutes "default" or 1.0 for any key
 * that is absent, JSON null or unreadable, and logs a mismatch at error or debug level. toJson
 * always writes both fields. equals and hashCode both depend on exactly these two values.
 */
package app.emoji

import app.log.Logger
import app.util.HashCombiner
import com.google.gson.JsonArray
import com.google.gson.JsonNull
import com.google.gson.JsonObject
import com.google.gson.JsonPrimitive

class AppleCriticalAlertOptions(private val name: String = "default", private val volume: Double = 1.0) {

    fun toJson(): JsonObject {
        val jsonObject = JsonObject()
        jsonObject.addProperty("name", name)
        jsonObject.addProperty("volume", volume)
        return jsonObject
    }

    override fun equals(obj: Any?): Boolean {
        if (this === obj) return true
        if (obj !is AppleCriticalAlertOptions) return false
        // Unlike ==, compareTo treats NaN as equal to NaN and 0.0 as unequal to -0.0.
        return volume.compareTo(obj.volume) == 0 && name == obj.name
    }

    override fun hashCode(): Int {
        return HashCombiner.hashAll(name, volume)
    }

    override fun toString(): String {
        return "AppleCriticalAlertOptions{" +
                "name='" + name + '\''.toString() +
                ", volume=" + volume +
                '}'.toString()
    }

    companion object {
        fun fromJson(jsonObject: JsonObject): AppleCriticalAlertOptions {
            // The elvis after this whole expression turns every null outcome into "default": a
            // missing key, JSON null (which falls to else), or a failed read or cast.
            val name = if (jsonObject.has("name")) {
                try {
                    when (jsonObject.get("name")) {
                        is JsonPrimitive -> {
                            val element = jsonObject.get("name")
                            try {
                                // asString also accepts number and boolean primitives, returning
                                // their text, so 5 yields "5" and only other failures reach the
                                // catch.
                                element.asString
                            } catch (e: Exception) {
                                if (element !is JsonNull) {
                                    Logger.error("Json parse expected : " + String::class.java.simpleName + ", actual: " + element)
                                }
                                null
                            }
                        }
                        // Objects and arrays cannot be cast; the failure is logged below
                        is JsonObject -> jsonObject.get("name") as String
                        is JsonArray -> jsonObject.get("name") as String
                        else -> null
                    }
                } catch (e: Exception) {
                    // This is reached when an object or array is cast to String: the
                    // ClassCastException is logged at debug level and the name falls back to
                    // "default".
                    Logger.debug(e)
                    null
                }
            } else {
                null
            } ?: "default"

            val volume = if (jsonObject.has("volume")) {
                try {
                    when (jsonObject.get("volume")) {
                        is JsonPrimitive -> {
                            val element = jsonObject.get("volume")
                            try {
                                // asDouble parses string primitives as well, so "0.5" gives 0.5. A
                                // value such as "loud" or true throws, logs an error, and ends as
                                // 1.0.
                                element.asDouble
                            } catch (e: Exception) {
                                if (element !is JsonNull) {
                                    Logger.error("Json parse expected : " + Double::class.javaObjectType.simpleName + ", actual: " + element)
                                }
                                null
                            }
                        }
                        is JsonObject -> jsonObject.get("volume") as Double
                        is JsonArray -> jsonObject.get("volume") as Double
                        else -> null
                    }
                } catch (e: Exception) {
                    Logger.debug(e)
                    null
                }
            } else {
                null
            } ?: 1.0
            return AppleCriticalAlertOptions(name, volume)
        }
    }
}
