package app.listener

import app.channel.GroupChannel
import app.error.ChatException

/**
 * This receiver can be used to manage callbacks for the GroupChannel.
 *
 */
fun interface GroupChannelListener {
  /**
   * Occurs when `GroupChannel` is changed.
   *
   * @param token       A string token that can be used for a subsequent query to retrieve channels.
   * @param hasMore     Indicates the existence of more [GroupChannel]s. (`true`: Exists, `false`: Not exist)
   * @param channelUrls     List of channel URL.
   * @param channels    List of changed `GroupChannel`.
   *
   */
  fun onChannelsChanged(channels: List<GroupChannel>, channelUrls: List<String>, token: String?, hasMore: Boolean)

  /**
   * Occurs when an error occurs getting notified of the latest status of the `GroupChannel`.
   *
   * @param e               An exception object to handle errors that occur while the request is in progress.
   */
  fun onError(e: ChatException) {}
}
