package app.chat.command

import d.m.a.v.w.inbound.CommandType

/**
 * A new message received from the socket (user, file, admin or broadcast message); its payload is
 * the message JSON.
 */
open class PayloadMessage(
    commandType: CommandType,
    payload: String,
    silent: Boolean = false
) : BaseCommand(commandType, payload, silent)
