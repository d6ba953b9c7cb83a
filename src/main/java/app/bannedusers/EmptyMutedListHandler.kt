/*
 * Gives a handler an empty restricted-user list and no error, as when no pages remain.
 */
package app.bannedusers

import app.chat.sender.RestrictedUser
import app.listener.RestrictedUserListHandler

internal object EmptyMutedListHandler : (RestrictedUserListHandler) -> Unit {
    override fun invoke(handler: RestrictedUserListHandler) {
        handler.onResult(emptyList<RestrictedUser>(), null)
    }
}
