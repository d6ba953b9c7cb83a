package app.listener

import app.emoji.FileMessage
import app.error.ChatException

/**
 *
 * Handler that receives a [FileMessage] result.
 *
 */
fun interface SessionEventHandler {

  /**
   * Notifies the result.
   *
   *
   */
  fun onEvent(message: FileMessage?, e: ChatException?)
}
