package d.m.a.v.w.inbound

import net.ws.client.ClientType
import app.chat.sender.User

/**
 * Defaults are the DEFAULT client, no headers and no user, and every flag is true unless an
 * implementation overrides it.
 */
interface ApiRequest {
    val url: String
    val okHttpType: ClientType get() = ClientType.DEFAULT
    val customHeader: Map<String, String> get() = emptyMap()
    val user: User? get() = null
    val isCurrentUserRequired: Boolean get() = true
    val isSessionKeyRequired: Boolean get() = true
    val isSessionAware: Boolean get() = true
}
