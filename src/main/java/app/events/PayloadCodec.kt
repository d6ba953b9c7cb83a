/*
 * decodeBytes undoes encodeBytes in reverse order: it strips the index XOR, Base64-decodes, then
 * parses the UTF-8 text as a JSON object, logging and returning null on any failure.
 */
package app.events

import android.util.Base64
import app.core.ChatClient
import app.log.Logger
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.google.gson.JsonSyntaxException
import kotlin.experimental.xor

/**
 * Encodes and decodes [JsonObject] payloads as Base64 text whose bytes are XOR-ed with their index.
 */
internal object PayloadCodec {

    fun decodeJson(bytes: ByteArray, decryption: Boolean) : JsonObject? {
        return decodeBytes(bytes, decryption)
    }

    fun encodeJson(jsonObject : JsonObject) : ByteArray {
        return encodeBytes(jsonObject)
    }

    private fun decodeBytes(data: ByteArray, decryption: Boolean): JsonObject? {
        try {
            val bytes = if (decryption) {
                // Only the low eight bits of the index are used, so the byte at index 257 is
                // XOR-ed with 1, as the encoder does.
                data.mapIndexed { i: Int, b: Byte -> (b xor (i and 0xFF).toByte()) }.toByteArray()
            } else data.copyOf()

            val decodedBytes = Base64.decode(bytes, Base64.DEFAULT)

            return JsonParser.parseString(decodedBytes.toString(Charsets.UTF_8)).asJsonObject
        } catch (e: java.lang.IllegalArgumentException) {
            Logger.error(e)
        } catch (e: JsonSyntaxException) {
            Logger.error(e)
        } catch (e: Exception) {
            Logger.error(e)
        }

        return null
    }

    /**
     * The version property is added to the caller's JsonObject itself, so the object passed in is
     * changed.
     */
    private fun encodeBytes(json: JsonObject): ByteArray {
        // Every encoded payload carries the client version.
        json.addProperty("version", ChatClient.sdkVersion)

        // Kotlin's toByteArray defaults to UTF-8, matching the UTF-8 decoding in decodeBytes.
        val byteArray = json.toString().toByteArray()

        return Base64.encode(byteArray, Base64.DEFAULT).mapIndexed { i, it ->
            (it xor (i and 0xFF).toByte())
        }.toByteArray()
    }
}
