package app.chat.command

import d.m.a.v.w.inbound.CommandType
import d.m.a.a0.a.a.a.n_2

class PingCommand(val active: Boolean) : ChannelCommand(CommandType.PING) {
    override fun toJsonObject(): n_2 {
        return n_2().apply {
            // active is sent as 1 or 0, the same encoding as the login flag.
            E("active", if (active) 1 else 0)
        }
    }
}
