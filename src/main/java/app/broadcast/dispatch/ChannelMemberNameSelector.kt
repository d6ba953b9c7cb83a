package app.broadcast.dispatch

import app.chat.sender.User

/**
 * Returns the user's userId unchanged as the selected name.
 */
internal object ChannelMemberNameSelector {
    fun selectName(user: User): String {
        return user.userId
    }
}
