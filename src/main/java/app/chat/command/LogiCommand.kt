/*
 * Builds the LOGIN payload, a type whose isAckEnabled is false.
 */
package app.chat.command

import d.m.a.v.w.inbound.CommandType
import com.google.gson.JsonObject

class LogiCommand(
    val token: String?,
    val expiringSession: Boolean
) : ChannelCommand(CommandType.LOGIN) {
    override fun toJsonObject(): JsonObject {
        return JsonObject().apply {
            addProperty("token", token)
            // Sent as 1 or 0, not as a JSON boolean.
            addProperty("expiring_session", if (expiringSession) 1 else 0)
        }
    }
}
