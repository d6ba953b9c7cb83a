/*
 * Lets any JsonAdapter act as a Gson serializer and deserializer, so a type can be registered with
 * GsonBuilder and converted straight to and from JsonObject without the byte encoding of
 * PayloadCodec.
 */
package app.events

import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import com.google.gson.JsonParseException
import com.google.gson.JsonSerializationContext
import com.google.gson.JsonSerializer
import java.lang.reflect.Type

internal open class ModelAdapter<T>(private val serializer: JsonAdapter<T>) :
    JsonSerializer<T>,
    JsonDeserializer<T> {

    override fun serialize(
        src: T,
        type: Type,
        jsonSerializationContext: JsonSerializationContext,
    ): JsonElement {
        return serializer.toJsonObject(src)
    }

    @Throws(JsonParseException::class)
    override fun deserialize(
        jsonElement: JsonElement,
        type: Type,
        jsonDeserializationContext: JsonDeserializationContext,
    ): T {
        // asJsonObject throws if the element is not a JSON object.
        return serializer.fromJsonObject(jsonElement.asJsonObject)
    }
}
