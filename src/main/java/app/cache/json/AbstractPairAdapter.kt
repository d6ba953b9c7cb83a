package app.cache.json

import app.util.Either
import app.util.getAsOrNull
import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import com.google.gson.JsonNull
import com.google.gson.JsonObject
import com.google.gson.JsonSerializationContext
import com.google.gson.JsonSerializer
import java.lang.reflect.ParameterizedType
import java.lang.reflect.Type

/**
 * Serializes and deserializes an Either whose two sides may each be null; subclasses fix the side
 * types. The value is written under "left" or "right", so reading it back fills the same side.
 */
internal abstract class AbstractPairAdapter<A, B> :
    JsonSerializer<Either<A?, B?>>,
    JsonDeserializer<Either<A?, B?>> {

    /** The two side types, as the subclass fixes them. */
    private val sideTypes: Array<Type> = (javaClass.genericSuperclass as ParameterizedType).actualTypeArguments

    override fun serialize(src: Either<A?, B?>?, typeOfSrc: Type?, context: JsonSerializationContext): JsonElement =
        when (src) {
            is Either.Credentials -> JsonObject().apply { add("left", context.serialize(src.value, sideTypes[0])) }
            is Either.EitherRight -> JsonObject().apply { add("right", context.serialize(src.value, sideTypes[1])) }
            null -> JsonNull.INSTANCE
        }

    override fun deserialize(json: JsonElement?, typeOfT: Type?, context: JsonDeserializationContext): Either<A?, B?>? {
        val obj = json?.getAsOrNull<JsonObject>() ?: return null
        obj.get("left")?.let { return Either.Credentials(context.deserialize<A>(it, sideTypes[0])) }
        obj.get("right")?.let { return Either.EitherRight(context.deserialize<B>(it, sideTypes[1])) }
        return null
    }
}
