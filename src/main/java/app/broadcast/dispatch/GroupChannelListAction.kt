/*
 * Delivers the stored group channel list to the handler's onChannelsRetrieved when applied.
 */
package app.broadcast.dispatch

import app.channel.GroupChannel
import app.listener.GroupChannelHandler

internal class GroupChannelListAction(private val channels: List<GroupChannel>) {
    fun apply(handler: GroupChannelHandler) {
        handler.onChannelsRetrieved(channels)
    }
}
