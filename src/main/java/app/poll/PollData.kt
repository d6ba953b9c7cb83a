package app.poll

import app.util.getAsOrNull
import com.google.gson.JsonElement
import com.google.gson.JsonObject

/**
 * Additional data of a poll: a free text its creator attached.
 */
data class PollData(val text: String) {
    fun toJson(): JsonObject = JsonObject().apply { addProperty("text", text) }

    internal companion object {
        /** Null when the element is absent or not an object with a text. */
        fun fromJson(element: JsonElement?): PollData? {
            // Any shape other than an object with a string "text" yields null rather than a
            // PollData with an empty text.
            val text = element?.getAsOrNull<JsonObject>()?.getAsOrNull<String>("text") ?: return null
            return PollData(text)
        }
    }
}
