package app.connection.command

import app.request.core.Command

/**
 * Sealed, so a when over connection commands can cover every subtype.
 */
sealed class ConnectionCommand : Command
