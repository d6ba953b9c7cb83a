package app.chat.command

import d.m.a.v.w.inbound.CommandType

/**
 * AEDI: an admin message was updated.
 */
internal class UpdateAdminMessageCommand(payload: String) :
    UserMessageCommand(CommandType.UPDATE_ADMIN_MESSAGE, payload)
