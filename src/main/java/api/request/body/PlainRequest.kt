package api.request.body

import net.ws.client.ClientType
import app.chat.sdk.internal.network.request.GetRequest

/**
 * Fixed empty url and an unlocked state; only the client type varies per instance.
 */
internal class PlainRequest(override val okHttpType: ClientType) : GetRequest {
    override val url: String = ""
    override var isLocked = false
}
