package app.listener

import app.emoji.BaseMessage
import app.error.ChatException

/**
 * The interface passed in when retrieving a page of messages.
 *
 */
fun interface MessagePageHandler {
  /**
   * A callback for when the result is ready.
   *
   * @param messageIds      Id of retrieved messages.
   * @param messages        List of retrieved messages.
   * @param hasMore         Indicates the existence of more messages.
   *                        (`true`: Exists, `false`: Not exist)
   * @param token           A string token that can be used for a subsequent query to retrieve messages.
   * @param e               An exception object to handle errors that occur while the request is in progress.
   *
   */
  fun onResult(
    messages: List<BaseMessage>?,
    messageIds: List<Long>?,
    hasMore: Boolean,
    token: String?,
    e: ChatException?
  )
}
