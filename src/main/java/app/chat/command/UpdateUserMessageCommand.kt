package app.chat.command

import app.request.CommandType

/**
 * All parsing of old_values, mentions and mentioned ids is inherited from UserMessageCommand.
 */
internal class UpdateUserMessageCommand(payload: String) : UserMessageCommand(CommandType.UPDATE_USER_MESSAGE, payload)
