package app.listener

import app.emoji.BaseMessage
import app.error.ChatException

/**
 * This receiver can be used to manage callbacks for the sync process.
 *
 */
interface ChannelSyncHandler {
  /**
   * Occurs when the status of the synchronization changes.
   *
   * @param messages         list of BaseMessage
   * @param messageIds       list of the message ids
   * @param token       the string token that can be used in next call.
   *
   */
  fun onChannelsChanged(messages: List<BaseMessage>, messageIds: List<Long>, token: String?)

  /**
   * Occurs when an exception is happened.
   * @param e An exception object
   */
  fun onError(e: ChatException) {}

}
