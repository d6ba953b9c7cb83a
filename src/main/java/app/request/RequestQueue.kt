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
    fun sendRequest(request: ApiRequest, requestId: String? = null): Future<Response<JsonObject>>
    fun setReconnectCallback(callback: (() -> Unit)?)
    fun sendWithCallback(request: ApiRequest, requestId: String? = null, callback: ResponseHandler<JsonObject>? = null)
    fun isPending(requestId: String): Boolean
    fun sendLazy(lazy: Boolean, command: ChannelCommand, callback: ResponseHandler<BaseCommand>?)
}
