/*
 * Returns the user's userId unchanged as the selected name.
 */
package app.broadcast.dispatch

import app.chat.sender.User

internal object ChannelAttributeNameSelector {
    fun selectName(user: User): String {
        return user.userId
    }
}
