/*
 * Holds a channel-or-error pair as a function value; invoking it or calling applyTo passes both to
 * the handler's onResult unchanged.
 */
package app.channel

import app.error.ChatException
import app.listener.GroupChannelResultHandler

internal class ChannelDeliveryWithResult(
    private val channel: GroupChannel?,
    private val e: ChatException?
) : (GroupChannelResultHandler) -> Unit {

    fun applyTo(handler: GroupChannelResultHandler) {
        handler.onResult(channel, e)
    }

    override fun invoke(handler: GroupChannelResultHandler) = applyTo(handler)
}
