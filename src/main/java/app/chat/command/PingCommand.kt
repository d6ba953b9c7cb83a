/*
 * Builds the PING payload, sending active as 1 or 0 rather than as a JSON boolean.
 */
package app.chat.command

import d.m.a.v.w.inbound.CommandType
import com.google.gson.JsonObject

class PingCommand(val active: Boolean) : ChannelCommand(CommandType.PING) {
    override fun toJsonObject(): JsonObject {
        return JsonObject().apply {
            addProperty("active", if (active) 1 else 0)
        }
    }
}
