/*
 * Maps a user to its userId, the key for de-duplicating mentioned users.
 */
package app.params

import app.chat.sender.User

internal object UserIdMapper : (User) -> String {
    override fun invoke(user: User): String {
        return user.userId
    }
}
