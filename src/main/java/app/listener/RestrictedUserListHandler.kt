package app.listener

import app.chat.sender.RestrictedUser
import app.error.ChatException

/**
 * The interface passed in when retrieving restricted user lists.
 */
fun interface RestrictedUserListHandler {
  /**
   * A callback for when the result is ready.
   *
   * @param restrictedUsers List of retrieved restricted users.
   * @param e               An exception object to handle errors that occur while the request is in progress.
   *
   */
  fun onResult(restrictedUsers: List<RestrictedUser>?, e: ChatException?)
}
