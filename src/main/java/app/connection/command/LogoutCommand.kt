/*
 * Logout command carrying a CloseReason; as a data class it compares by value.
 */
package app.connection.command

import connection.state.CloseReason

data class LogoutCommand(val reason: CloseReason) : ConnectionCommand()
