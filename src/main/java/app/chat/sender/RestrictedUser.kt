/*
 * Extends a user with why and until when they are restricted, and with the restriction kind passed
 * in as a MemberState. The kind is written as "restriction_type", and the serializer reads it back
 * from that key, so toJson output rebuilds the same restriction.
 */
package app.chat.sender

import app.chat.core.AppSession
import app.core.ChatClient
import app.events.JsonAdapter
import app.events.ModelAdapter
import app.util.getAsOrNull
import com.google.gson.JsonObject

/**
 * A banned or muted user, with why ([description]) and until when ([endAt], -1 for no end).
 */
class RestrictedUser internal constructor(context: AppSession, payload: JsonObject, val reason: MemberState) :
    User(context, payload) {

    /**
     * Empty when the payload has no description.
     */
    val description: String = payload.jsonOptString("description", "")

    /**
     * -1 when "end_at" is absent or unreadable.
     */
    val endAt: Long = payload.getAsOrNull<Long>("end_at") ?: -1L

    override fun toJson(): JsonObject = super.toJson().apply {
        jsonPut("description", description)
        jsonPut("end_at", endAt)
        // Without this key, the serializer would rebuild the user with MemberState.NONE.
        jsonPut("restriction_type", reason.value)
    }

    override fun toString(): String =
        "${super.toString()}, RestrictedUser(reason=$reason, description='$description', endAt=$endAt)"

    internal class Adapter : ModelAdapter<RestrictedUser>(serializer)

    companion object {
        private val serializer = object : JsonAdapter<RestrictedUser>() {
            // An unknown "restriction_type" gives MemberState.NONE.
            override fun fromJsonObject(json: JsonObject): RestrictedUser = RestrictedUser(
                ChatClient.main.context, json, MemberState.fromValue(json.getAsOrNull<String>("restriction_type"))
            )

            override fun toJsonObject(o: RestrictedUser): JsonObject = o.toJson()
        }
    }
}
