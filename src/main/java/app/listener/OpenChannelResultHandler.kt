package app.listener

import app.channel.OpenChannel
import app.error.ChatException

/**
 * The handler for fetching an [OpenChannel] object.
 */
fun interface OpenChannelResultHandler {
  /**
   * A callback for when there is [OpenChannel].
   *
   * @param channel       An [OpenChannel] object corresponding to a [OpenChannel] result.
   * @param e             An [ChatException] object to handle errors that occur while the request is in progress.
   */
  fun onResult(channel: OpenChannel?, e: ChatException?)
}
