/*
 * Declares how callers queue API requests, getting the JSON result through either a Future or a
 * callback, and channel commands, plus a check on which request IDs are still pending.
 */
package app.request

import app.chat.command.BaseCommand
import app.chat.command.ChannelCommand
import app.command.EventListener
import com.google.gson.JsonObject
import d.m.a.v.w.inbound.ApiRequest
import app.util.Response
import net.ws.client.ResponseHandler
import java.util.concurrent.Future

interface RequestQueue : EventListener {
    /**
     * A call with only a request resolves to this overload, since the callback overload has no
     * default for its last parameter.
     */
    fun send(request: ApiRequest, requestId: String? = null): Future<Response<JsonObject>>
    fun setReconnectCallback(callback: (() -> Unit)?)
    fun send(request: ApiRequest, requestId: String? = null, callback: ResponseHandler<JsonObject>?)
    fun contains(requestId: String): Boolean
    fun sendCommand(lazy: Boolean, command: ChannelCommand, callback: ResponseHandler<BaseCommand>?)
}
