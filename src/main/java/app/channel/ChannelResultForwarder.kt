/*
 * Wraps a channel-or-error pair in ChannelResultDelivery and hands it to CallbackUtils.dispatch
 * for the handler fixed at construction.
 */
package app.channel

import app.error.ChatException
import app.listener.GroupChannelResultHandler
import app.util.CallbackUtils

internal class ChannelResultForwarder(private val handler: GroupChannelResultHandler) {
    fun forwardResult(channel: GroupChannel?, error: ChatException?) {
        CallbackUtils.dispatch(handler, ChannelResultDelivery(channel, error))
    }
}
