package d.m.a.v.w.inbound

import app.chat.command.CommandLink

/**
 * A command the client writes to the socket: its type, the request id an ack is matched by, the
 * packet itself, and the fallback to run when the socket cannot carry it.
 */
interface OutgoingCommand : Command {
    val commandType: CommandType
    val requestId: String
    /**
     * Null when the command has no fallback.
     */
    val next: CommandLink?

    fun toPacket(): String
    fun hasRequestId(): Boolean
}
