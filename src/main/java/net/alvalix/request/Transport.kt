/*
 * Internal contract for a transport that connects with a user id, an optional token and an
 * optional host, sends commands, disconnects and starts pinging, and takes ConnectionListener
 * listeners through ChannelSource.
 */
package net.alvalix.request

import app.events.ChannelSource
import app.chat.command.ChannelCommand
import app.error.ChatException

internal interface Transport : ChannelSource<ConnectionListener> {

    @Throws(ChatException::class)
    fun sendPacket(command: ChannelCommand)
    @Throws(ChatException::class)
    fun connect(userId: String, accessToken: String?, customWsHostUrl: String?)
    fun disconnect()
    fun startPinger()

    enum class State { IDLE, CLOSED, CONNECTING, CONNECTED }
}
