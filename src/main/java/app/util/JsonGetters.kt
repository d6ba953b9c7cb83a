/*
 * Gives null-returning reads of Gson values in place of Gson's throwing getters. The keyed form
 * looks up the key and passes primitives to the element form, while it only casts objects and
 * arrays. The element form picks a getter by the reified type and turns any exception into null.
 */
package app.util

import app.log.Logger
import com.google.gson.JsonArray
import com.google.gson.JsonElement
import com.google.gson.JsonNull
import com.google.gson.JsonObject
import com.google.gson.JsonPrimitive
import java.math.BigDecimal
import java.math.BigInteger

/**
 * Reads the value of [key] as [T]; a missing, null or mismatching value gives null.
 */
internal inline fun <reified T : Any> JsonObject.getAsOrNull(key: String): T? {
    if (!has(key)) {
        return null
    }
    return try {
        when (val element = get(key)) {
            is JsonPrimitive -> element.getAsOrNull<T>()
            is JsonObject, is JsonArray -> element as? T
            else -> null
        }
    } catch (e: Exception) {
        null
    }
}

/**
 * Converts an element to [T]; gives null when the element does not fit.
 */
internal inline fun <reified T : Any> JsonElement.getAsOrNull(): T? {
    return try {
        when (T::class) {
            Byte::class -> asByte as T
            Short::class -> asShort as T
            Int::class -> asInt as T
            Long::class -> asLong as T
            Float::class -> asFloat as T
            Double::class -> asDouble as T
            BigDecimal::class -> asBigDecimal as T
            BigInteger::class -> asBigInteger as T
            // Needs a one-character string; any other length makes single() throw, which gives
            // null.
            Char::class -> asString.single() as T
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
        // Failures on JSON null are expected and not logged. A mismatch such as "abc" read as Int
        // is logged before null is returned.
        if (this !is JsonNull) {
            Logger.dev("Json parse expected : ${T::class.java.simpleName}, actual: $this")
        }
        null
    }
}
