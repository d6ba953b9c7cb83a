/*
 * Extends a user record with a blocked-by-me flag and a role, both read from and written back to
 * the same JSON object, so a Sender round-trips through toJson. The companion serializer and the
 * create factory both rebuild Senders from JSON.
 */
package app.chat.sender

import app.core.ChatClient
import app.channel.OperatorFilter
import app.events.JsonAdapter
import app.events.ModelAdapter
import app.chat.core.AppSession
import com.google.gson.JsonObject

class Sender internal constructor(context: AppSession, obj: JsonObject) : User(context, obj) {

    val isBlockedByMe: Boolean = obj.jsonOptBoolean("is_blocked_by_me", false)
    /**
     * The JSON key is the property's own name, so renaming the property changes the key; a missing
     * key passes an empty string to fromValue.
     */
    val role: OperatorFilter = OperatorFilter.fromValue(obj.jsonOptString(::role.name, ""))
    override fun toJson(): JsonObject {
        return super.toJson().asJsonObject.apply {
            jsonPut("is_blocked_by_me", isBlockedByMe)
            jsonPut(::role.name, role.getValue())
        }
    }

    override fun toString(): String {
        return "${super.toString()}, Sender(isBlockedByMe=$isBlockedByMe, role=$role)"
    }

    internal class Adapter : ModelAdapter<Sender>(serializer)

    companion object {
        private val serializer = object : JsonAdapter<Sender>() {
            override fun fromJsonObject(jsonObject: JsonObject): Sender {
                // Deserialized senders always take the main client's context, not one carried in
                // the JSON.
                return Sender(ChatClient.main.context, jsonObject)
            }

            override fun toJsonObject(instance: Sender): JsonObject {
                return instance.toJson()
            }
        }

        // Builds a sender from the user's JSON with the given role set.
        fun create(user: User?, role: OperatorFilter): Sender? {
            if (user == null) {
                return null
            }
            // The blocked flag is not set here, so it stays false unless the user's JSON already
            // holds it.
            val jsonObject = user.toJson().apply {
                jsonPut(Sender::role.name, role.getValue())
            }
            return Sender(user.context, jsonObject)
        }
    }
}
