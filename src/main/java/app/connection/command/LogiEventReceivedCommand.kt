/*
 * Plain class wrapping one LoginResult.LoginSuccess, so instances compare by identity.
 */
package app.connection.command

import app.chat.command.LoginResult

class LogiEventReceivedCommand(val logiEvent: LoginResult.LoginSuccess) : ConnectionCommand()
