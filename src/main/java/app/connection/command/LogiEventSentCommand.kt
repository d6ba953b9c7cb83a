/*
 * Wraps one LoginResult.LoginSuccess like the received variant, with identity equality.
 */
package app.connection.command

import app.chat.command.LoginResult

class LogiEventSentCommand(val logiEvent: LoginResult.LoginSuccess) : ConnectionCommand()
