/*
 * Supplies the current session key, the connection state and the retry decision for a failed
 * request.
 */
package app.request

import app.error.ChatException
import d.m.a.v.w.inbound.ApiRequest

internal interface Session {
    fun hasSessionKey(): Boolean = sessionKey != null
    val sessionKey: String?
    val isConnected: Boolean
    fun shouldRetry(request: ApiRequest, e: ChatException): Boolean
}
