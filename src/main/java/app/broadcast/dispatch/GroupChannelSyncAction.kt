/*
 * Wraps the stored channel, cast to GroupChannel, in a one-item list for onChannelsRetrieved; a
 * failed cast throws.
 */
package app.broadcast.dispatch

import app.channel.BaseChannel
import app.channel.GroupChannel
import app.listener.GroupChannelHandler

internal class GroupChannelSyncAction(private val channel: BaseChannel) {
    fun apply(handler: GroupChannelHandler) {
        handler.onChannelsRetrieved(listOf(channel as GroupChannel))
    }
}
