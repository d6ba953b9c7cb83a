package app.emoji

import app.util.getAsOrNull
import com.google.gson.JsonElement
import com.google.gson.JsonObject

/**
 * Data a plug-in attached to a message: its type, its vendor and its detail object.
 */
class MessagePlugin(val type: String, val vendor: String, val detail: JsonObject) {
    /**
     * All three fields are always written; a plug-in parsed from a non-object gives empty type and
     * vendor and an empty detail.
     */
    fun toJson(): JsonObject = JsonObject().apply {
        addProperty("type", type)
        addProperty("vendor", vendor)
        add("detail", detail)
    }

    override fun toString(): String = "MessagePlugin(type='$type', vendor='$vendor', detail=$detail)"

    object parser {
        /** A non-object element gives a plug-in with empty fields. */
        fun parse(element: JsonElement): MessagePlugin {
            // Each field falls back on its own, so an object missing vendor still keeps its type.
            val json = element.getAsOrNull<JsonObject>() ?: JsonObject()
            return MessagePlugin(
                json.getAsOrNull<String>("type") ?: "",
                json.getAsOrNull<String>("vendor") ?: "",
                json.getAsOrNull<JsonObject>("detail") ?: JsonObject(),
            )
        }
    }
}
