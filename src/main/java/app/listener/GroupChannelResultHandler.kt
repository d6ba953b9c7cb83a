package app.listener

import app.channel.GroupChannel
import app.error.ChatException

/**
 * The handler for fetching a [GroupChannel] object.
 */
fun interface GroupChannelResultHandler {
  /**
   * A callback for when the result is ready.
   *
   * @param channel               A group channel make a result.
   * @param e                     An [ChatException] object to handle errors that occur while the request is in progress.
   */
  fun onResult(channel: GroupChannel?, e: ChatException?)
}
