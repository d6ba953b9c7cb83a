package app.listener

import app.channel.GroupChannel
import app.error.ChatException

/**
 * The handler for fetching a list of [GroupChannel] objects.
 */
fun interface GroupChannelListResultHandler {
  /**
   * A callback for when the result is ready.
   *
   * @param token                 A string token that can be used for a subsequent query.
   * @param hasMore               Indicates the existence of more [GroupChannel]s.
   *                              (`true`: Exists, `false`: Not exist)
   * @param channels              List of [GroupChannel]s.
   * @param channelUrls               List of channel urls.
   * @param e                     An [ChatException] object to handle errors that occur while the request is in progress.
   */
  fun onResult(
    channels: List<GroupChannel>?,
    channelUrls: List<String>?,
    hasMore: Boolean,
    token: String?,
    e: ChatException?
  )
}
