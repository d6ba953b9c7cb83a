/*
 * Callbacks that report connect and disconnect results, closure and incoming text messages.
 */
package net.alvalix.request

import app.error.ChatException

interface ConnectionListener {

    fun onConnectResult(succeeded: Boolean, chatException: ChatException)
    fun onClosed()
    fun onDisconnectResult(succeeded: Boolean, chatException: ChatException)
    fun onMessage(message: String)
}
