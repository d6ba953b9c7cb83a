/*
 * Sends a raw USER_MESSAGE payload, which is not silent unless asked.
 */
package app.chat.command

import d.m.a.v.w.inbound.CommandType

class SimpleUserMessageCommand(payload: String, silent: Boolean = false) :
    PayloadMessage(CommandType.USER_MESSAGE, payload, silent)
