/*
 * Applied to an OpenChannelHandler, it calls onUserExited with the channel cast to OpenChannel and
 * the User; a non-open channel throws ClassCastException.
 */
package app.broadcast.dispatch

import app.channel.BaseChannel
import app.channel.OpenChannel
import app.chat.sender.User
import app.listener.OpenChannelHandler

internal class SendOpenChannelUpdate(private val channel: BaseChannel, private val user: User): (OpenChannelHandler) -> Unit {

    override fun invoke(broadcast: OpenChannelHandler) {
        broadcast.onUserExited(channel as OpenChannel, user)
    }
}
