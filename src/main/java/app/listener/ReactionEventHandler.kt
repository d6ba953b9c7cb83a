package app.listener

import app.emoji.MessageEvent
import app.error.ChatException

/**
 * The interface to be used when a operation causing reaction is executed.
 *
 * @see app.emoji.MessageEvent
 */
fun interface ReactionEventHandler {
  /**
   * The callback for when the result is returned.
   *
   * @param reactionEvent A result of reaction operation.
   * @param e             An exception object to handle errors that occur while the request is in progress.
   */
  fun onReactionEvent(reactionEvent: MessageEvent?, e: ChatException?)

}
