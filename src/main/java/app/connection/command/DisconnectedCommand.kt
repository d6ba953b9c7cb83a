/*
 * Signals a disconnect, optionally carrying the ChatException that caused it.
 */
package app.connection.command

import app.error.ChatException

data class DisconnectedCommand(
    val cause: ChatException? = null,
) : ConnectionCommand()
