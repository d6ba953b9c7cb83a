package app.chat.command

import d.m.a.v.w.inbound.CommandType

/**
 * Converts JSON payload to UpdateFileMessageCommand.
 */
internal class UpdateFileMessageCommand(payload: String) :
    UserMessageCommand(CommandType.UPDATE_FILE_MESSAGE, payload)
