/*
 * A stateless function object that maps a User to its userId string.
 */
package app.broadcast.dispatch

import app.chat.sender.User

internal object MessageTextMapper : (User) -> String {
    override fun invoke(it: User): String = it.userId
}
