package net.ws.client

import app.request.api.ApiRequest
import com.google.gson.JsonObject

/**
 * Sends API requests and manages the underlying connection pools.
 */
interface ApiClient {
    fun send(request: ApiRequest, sessionKey: String?): JsonObject

    fun evictConnections()
    fun cancelAll()
}
