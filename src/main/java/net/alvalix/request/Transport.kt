package net.alvalix.request

import app.events.ChannelSource
import app.chat.command.ChannelCommand
import app.error.ChatException

/**
 * A transport reports results to ConnectionListener instances through its ChannelSource.
 */
interface Transport : ChannelSource<ConnectionListener> {

    @Throws(ChatException::class)
    fun sendPacket(channelCommand: ChannelCommand)
    @Throws(ChatException::class)
    fun connect(connectionHost: String, appId: String, authToken: String?)
    fun disconnect()
    fun reset()

    /**
     * Lifecycle states, from IDLE through CONNECTING to CONNECTED, and CLOSED.
     */
    enum class State { IDLE, CLOSED, CONNECTING, CONNECTED }
}
