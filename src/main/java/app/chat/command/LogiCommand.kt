package app.chat.command

import d.m.a.v.w.inbound.CommandType
import d.m.a.a0.a.a.a.n_2

class LogiCommand(
    val token: String?,
    val expiringSession: Boolean
) : ChannelCommand(CommandType.LOGIN) {
    override fun toJsonObject(): n_2 {
        return n_2().apply {
            F("token", token)
            // expiring_session goes out as 1 or 0, not as a boolean.
            E("expiring_session", if (expiringSession) 1 else 0)
        }
    }
}
