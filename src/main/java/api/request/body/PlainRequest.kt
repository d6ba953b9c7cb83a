/*
 * Carries only a client type, an empty url and a settable current-user flag.
 */
package api.request.body

import net.ws.client.ClientType
import d.m.a.v.w.inbound.ApiRequest2

internal class PlainRequest(override val okHttpType: ClientType) : ApiRequest2 {
    override val url: String = ""
    override var isCurrentUserRequired = false
}
