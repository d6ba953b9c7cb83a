/*
 * Reports a missing channel URL by giving the handler a null list and an
 * InvalidArgumentsException.
 */
package app.bannedusers

import app.error.InvalidArgumentsException
import app.listener.RestrictedUserListHandler

internal object ChannelUrlMissingHandler : (RestrictedUserListHandler) -> Unit {
    override fun invoke(handler: RestrictedUserListHandler) {
        handler.onResult(null, InvalidArgumentsException("channelUrl shouldn't be empty."))
    }
}
