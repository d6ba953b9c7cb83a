/*
 * Update-user-message command that reuses UserMessageCommand's parsing of its payload.
 */
package app.chat.command

import d.m.a.v.w.inbound.CommandType

internal class UpdateUserMessageCommand(payload: String) : UserMessageCommand(CommandType.UPDATE_USER_MESSAGE, payload)
