package net.ws.client

import app.request.api.ApiRequest
import d.m.a.a0.a.a.a.n_2

/**
 * Sends API requests and manages the underlying connection pools.
 */
interface ApiClient {
    fun send(request: ApiRequest, sessionKey: String?): n_2

    fun evictConnections()
    fun cancelAll()
}
