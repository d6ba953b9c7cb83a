/*
 * Reconnect command holding only the lazyCallNotAllowed flag, compared by value.
 */
package app.connection.command

data class ReconnectingCommand(
    val lazyCallNotAllowed: Boolean,
) : ConnectionCommand()
