/*
 * Rejects an overlapping call by giving the handler a null list and a "Query in progress."
 * ChatException.
 */
package app.bannedusers

import app.error.ChatException
import app.listener.RestrictedUserListHandler

internal object QueryInProgressHandler : (RestrictedUserListHandler) -> Unit {
    override fun invoke(handler: RestrictedUserListHandler) {
        handler.onResult(null, ChatException("Query in progress.", 800170))
    }
}
