package app.chat.command

import com.google.gson.JsonArray
import com.google.gson.JsonElement
import com.google.gson.JsonNull
import com.google.gson.JsonObject
import com.google.gson.JsonPrimitive
import app.error.ChatException
import app.log.Logger
import app.request.type.CommandType

class ApiErrorResponse(payload: String) : BaseCommand(CommandType.ERROR, payload) {
    /**
     * A missing, null or unparsable "code" falls back to 0, so the error always has a code.
     */
    private val code = json?.let { parseCode(it) } ?: 0
    /**
     * A missing or unparsable "message" becomes an empty string, never null.
     */
    private val message = json?.let { parseMessage(it) } ?: ""
    /**
     * Initializers run in declaration order, so this must stay below code and message or it would
     * read them before they are set.
     */
    private val error = ChatException(message, code)

    fun getError(): ChatException {
        return error
    }

    private fun parseCode(json: JsonObject): Int? {
        // An absent key returns null without logging, unlike a present but malformed value.
        if (json.has("code").not()) return null
        return try {
            when (json["code"]) {
                is JsonPrimitive -> {
                    val field: JsonElement = json["code"]
                    try {
                        // A non-numeric primitive such as "abc" throws here; that is logged and
                        // yields null, so code becomes 0.
                        field.asInt
                    } catch (e: Exception) {
                        if (field !is JsonNull) {
                            Logger.error("Json parse expected : " + Int::class.javaObjectType.simpleName + ", actual: " + field)
                        }
                        null
                    }
                }
                // objects and arrays are not numbers; the failing cast is caught below
                is JsonObject,
                is JsonArray -> json["code"] as Int
                else -> null
            }
        } catch (e: Exception) {
            // Any other parse failure is logged only at debug level and treated as absent.
            Logger.debug(e)
            null
        }
    }

    private fun parseMessage(json: JsonObject): String? {
        if (json.has("message").not()) return null
        return try {
            when (json["message"]) {
                is JsonPrimitive -> {
                    val field: JsonElement = json["message"]
                    try {
                        field.asString
                    } catch (e: Exception) {
                        if (field !is JsonNull) {
                            Logger.error("Json parse expected : " + String::class.java.simpleName + ", actual: " + field)
                        }
                        null
                    }
                }
                // objects and arrays are not strings; the failing cast is caught below
                is JsonObject,
                is JsonArray -> json["message"] as String
                else -> null
            }
        } catch (e: Exception) {
            Logger.debug(e)
            null
        }
    }
}
