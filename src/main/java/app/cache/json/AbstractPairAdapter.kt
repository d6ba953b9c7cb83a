package app.cache.json

import app.util.Either
import com.google.gson.JsonDeserializer
import com.google.gson.JsonSerializer

/**
 * Serializes and deserializes an Either whose two sides may each be null; subclasses fix the side
 * types.
 */
internal abstract class AbstractPairAdapter<A, B> :
    JsonSerializer<Either<A?, B?>>,
    JsonDeserializer<Either<A?, B?>>
