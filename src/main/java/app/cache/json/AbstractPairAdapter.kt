package app.cache.json

import app.util.Either
import d.m.a.a0.a.a.a.JsonDeserializer
import d.m.a.a0.a.a.a.JsonSerializer

/**
 * Serializes and deserializes an Either whose two sides may each be null; subclasses fix the side
 * types.
 */
internal abstract class AbstractPairAdapter<A, B> :
    JsonSerializer<Either<A?, B?>>,
    JsonDeserializer<Either<A?, B?>>
