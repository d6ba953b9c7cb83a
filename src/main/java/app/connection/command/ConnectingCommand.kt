/*
 * Carries the user ID and optional auth token for a connect attempt.
 */
package app.connection.command

data class ConnectingCommand(
    val userId: String,
    val authToken: String?,
) : ConnectionCommand()
