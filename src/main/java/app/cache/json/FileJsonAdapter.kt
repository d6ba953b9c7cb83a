/*
 * Converts a File to and from JSON as an object that holds its path under the "path" key.
 * Serializing writes file.path. Deserializing reads that key back and builds a File from it. It
 * returns null when the element is not an object, has no path key, or no path string could be
 * read.
 */
package app.cache.json

import app.log.Logger
import com.google.gson.JsonArray
import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import com.google.gson.JsonNull
import com.google.gson.JsonObject
import com.google.gson.JsonPrimitive
import com.google.gson.JsonSerializationContext
import com.google.gson.JsonSerializer

import java.io.File
import java.lang.reflect.Type

internal class FileJsonAdapter : JsonSerializer<File>, JsonDeserializer<File> {
    override fun deserialize(
        jsonElement: JsonElement,
        type: Type,
        context: JsonDeserializationContext
    ): File? {
        // Any element that is not an object, including a bare string, yields null rather than a
        // File.
        if (jsonElement.isJsonObject) {
            val root = jsonElement.asJsonObject
            var filePath: String? = null
            if (root.has("path")) {
                try {
                    val jsonPath = root["path"]
                    when {
                        jsonPath is JsonPrimitive -> {
                            val element = root["path"]
                            try {
                                // A number or boolean primitive is also accepted here, in its
                                // string form.
                                filePath = element.asString
                            } catch (e: Exception) {
                                if (element !is JsonNull) {
                                    Logger.dev("Json parse expected : " + String::class.java.simpleName + ", actual: " + element)
                                }
                            }
                        }
                        jsonPath is JsonObject -> {
                            filePath = root["path"] as String
                        }
                        jsonPath is JsonArray -> {
                            filePath = root["path"] as String
                        }
                    }
                } catch (e: Exception) {
                    // A failure while reading the path is logged and leaves filePath null, so the
                    // method returns null instead of throwing.
                    Logger.debug(e)
                }
            }
            return if (filePath != null) File(filePath) else null
        }
        return null
    }

    override fun serialize(file: File, type: Type, context: JsonSerializationContext): JsonElement {
        return JsonObject().apply { addProperty("path", file.path) }
    }
}
