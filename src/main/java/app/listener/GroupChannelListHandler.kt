package app.listener

import app.channel.GroupChannel
import app.error.ChatException

/**
 * The interface passed in when a list of [GroupChannel]s is returned.
 */
fun interface GroupChannelListHandler {
    /**
     * A callback for when the result is ready.
     *
     * @param channels List of channels.
     * @param e        An exception object to handle errors that occur while the request is in progress.
     */
    fun onResult(channels: List<GroupChannel>?, e: ChatException?)
}
