package app.broadcast.dispatch

import app.channel.BaseChannel
import app.chat.command.MediaInfo
import app.listener.ChannelHandler

/**
 * Forwards only the threads field of the MediaInfo, not the whole object.
 */
internal class SendMediaInfo(private val channel: BaseChannel, private val mediaInfo: MediaInfo): (ChannelHandler) -> Unit {

    override fun invoke(broadcast: ChannelHandler) {
        broadcast.onThreadInfoUpdated(channel, mediaInfo.threads)
    }
}
