package d.m.a.v.w.inbound

import net.ws.client.ClientType
import app.chat.sender.User

/**
 * Defaults are the DEFAULT method, no headers and no body, and every flag is true unless an
 * implementation overrides it.
 */
interface ApiRequest {
    val path: String
    val method: ClientType get() = ClientType.DEFAULT
    val headers: Map<String, String> get() = emptyMap()
    val body: User? get() = null
    val isRetryable: Boolean get() = true
    val isCacheable: Boolean get() = true
    val isAuthRequired: Boolean get() = true
    val isSecure: Boolean get() = true
}
