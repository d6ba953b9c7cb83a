/*
 * Sends API requests synchronously for a JSON reply, and can evict or cancel connections.
 */
package net.ws.client

import d.m.a.v.w.inbound.ApiRequest
import com.google.gson.JsonObject

interface ApiClient {
    fun send(request: ApiRequest, sessionKey: String?): JsonObject

    fun evictConnections()
    fun cancelAll()
}
