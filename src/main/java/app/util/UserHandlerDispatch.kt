package app.util

import app.chat.sender.User
import app.error.ChatException
import app.listener.UserHandler
import connection.state.ConnectionStateContext

/**
 * Gives every handler waiting on a connection its one result, on the context's executor, so the
 * state machine never runs a caller's code on its own thread.
 */
internal fun dispatch(
    handlers: List<UserHandler>,
    context: ConnectionStateContext,
    user: User? = null,
    exception: ChatException? = null
) {
    // The list is copied now, so later changes to the caller's list do not change who is called.
    val targets = handlers.toList()
    context.runOnExecutor { targets.forEach { it.onResult(user, exception) } }
}
