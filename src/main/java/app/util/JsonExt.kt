/*
 * Builds Gson JsonObjects and JsonArrays from plain Kotlin values, parses strings into objects,
 * and serializes elements to text or to an OkHttp request body. putValue picks the JSON form by
 * runtime type. It hands collections to toJsonArray and maps to toJsonObject, which calls putValue
 * again for each entry, so nested maps are converted as well.
 */
package app.util

import app.events.GsonHolder
import app.log.Logger
import com.google.gson.JsonArray
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import okhttp3.RequestBody

internal fun missingKeyMessage(type: String, key: String, json: JsonObject): String {
    return "Expected $type value with key=$key in $json."
}

/**
 * Any other type, including null, adds nothing, so the key stays absent instead of mapping to
 * JsonNull.
 */
internal fun JsonObject.putValue(key: String, value: Any?) {
    if (value is Number) {
        this.addProperty(key, value)
    } else if (value is String) {
        this.addProperty(key, value)
    } else if (value is Boolean) {
        this.addProperty(key, value)
    } else if (value is Char) {
        this.addProperty(key, value)
    } else if (value is Collection<*>) {
        this.add(key, value.toJsonArray())
    } else if (value is Map<*, *>) {
        this.add(key, value.toJsonObject())
    } else if (value is JsonElement) {
        this.add(key, value)
    }
}

/**
 * Both null and "" leave the key out.
 */
internal fun JsonObject.putNonEmptyString(key: String, value: String?) {
    if(value.isNullOrEmpty().not()) {
        this.putValue(key, value)
    }
}

internal fun JsonObject.putNonEmptyCollection(key: String, collection: Collection<*>?) {
    if(collection.isNullOrEmpty().not()) {
        this.putValue(key, collection)
    }
}

internal fun JsonObject.putNonEmptyMap(key: String, map: Map<*, *>?) {
    if(map.isNullOrEmpty().not()) {
        this.putValue(key, map)
    }
}

fun JsonArray.isNonEmptyArray(): Boolean {
    return this.isEmpty.not()
}

fun String.parseJsonObjectOrNull(): JsonObject? {
    return try {
        // asJsonObject throws for valid JSON that is not an object, such as "[1]", so that case
        // returns null too, as malformed text does.
        JsonParser.parseString(this).asJsonObject
    } catch (e: Exception) {
        null
    }
}

internal fun JsonElement.toJsonString() : String {
    Logger.dev("toJson: $this")
    return GsonHolder.gson.toJson(this)
}

internal fun Collection<*>.toJsonArray(): JsonArray {
    val jsonArray = JsonArray()

    for (element in this) {
        // Unlike putValue, nested collections, maps and nulls are dropped here, so listOf(1, null,
        // listOf(2)) becomes [1].
        when (element) {
            is Char -> jsonArray.add(element)
            is String -> jsonArray.add(element)
            is Number -> jsonArray.add(element)
            is Boolean -> jsonArray.add(element)
            is JsonElement -> jsonArray.add(element)
            else -> {
                // other types are skipped
            }
        }
    }
    return jsonArray
}

internal fun Map<*, *>.toJsonObject(): JsonObject {
    val jsonObject = JsonObject()

    for ((key, value) in entries) {
        // Keys are turned into text with toString(), so a null key becomes "null", and keys that
        // give the same text overwrite earlier entries.
        jsonObject.putValue(key.toString(), value)
    }
    return jsonObject
}

internal fun JsonElement.toRequestBody() : RequestBody {
    Logger.dev("Request body: $this")
    return RequestBody.create(CallbackUtils.jsonMediaType(), GsonHolder.gson.toJson(this))
}
