/*
 * Subclasses convert a type to and from JsonObject; the base class adds byte round trips through
 * PayloadCodec and returns null when the input is null or fails to decode.
 */
package app.events

import com.google.gson.JsonObject

internal abstract class JsonAdapter<T> {
    fun deserialize(bytes: ByteArray?, decryption: Boolean = true): T? {
        val json = bytes?.let { PayloadCodec.decodeJson(it, decryption) }
        return json?.let { fromJsonObject(it) }
    }

    fun serialize(obj: T): ByteArray {
        val json = toJsonObject(obj)
        return PayloadCodec.encodeJson(json)
    }

    abstract fun fromJsonObject(json: JsonObject): T
    abstract fun toJsonObject(o: T): JsonObject
}
