/*
 * Bridges the socket transport and the rest of the app. It parses each incoming payload, settles
 * pending acks and broadcasts the remaining commands. Outgoing commands are registered for acks
 * before they are sent. It adds itself as the transport's listener when built and evicts pooled
 * HTTP connections on every connect or disconnect result, while HTTP requests pass straight to the
 * ApiClient.
 */
package net.ws.client

import app.chat.command.ApiErrorResponse
import app.chat.command.BaseCommand
import app.chat.command.ChannelCommand
import app.chat.command.LoginResult
import app.chat.core.AppSession
import app.command.EventDispatcher
import app.error.ChatException
import app.log.LogLevel
import app.log.LogTag
import app.log.Logger
import d.m.a.v.w.inbound.ApiRequest
import d.m.a.v.w.inbound.CommandFactory
import com.google.gson.JsonObject
import net.alvalix.request.ConnectionListener
import net.alvalix.request.Transport

internal class WsCommandRouter(
    private val context: AppSession,
    private val apiClient: ApiClient,
    private val wsClient: Transport,
    private val eventDispatcher: EventDispatcher,
    private val commandFactory: CommandFactory
) : ConnectionListener {

    private val ackMap: AckMap

    init {
        wsClient.add(this)
        ackMap = AckMap(context.tagManager.ackTimeout)
    }

    override fun onMessage(payload: String) {
        val command = commandFactory.parse(payload)
        // A null parse result is dropped without logging.
        command ?: return
        logReceived(command, payload)
        if (command is ApiErrorResponse) {
            val reqId = command.reqId
            // An error response without a reqId matches no request, so it is neither acked nor
            // broadcast.
            if (reqId != null) {
                ackMap.error(reqId, command.getError())
            }
        } else {
            // Only ack-required commands can be consumed here. ackReceived is tried first and
            // removes the pending entry, and the request queue is checked only when that matched
            // nothing. A consumed command is not broadcast.
            val ackHandled = command.commandType.isAckRequired && (ackMap.ackReceived(command) || context.requestQueue.contains(command.requestId))
            Logger.dev("command: [${command.commandType}]: ackHandled=$ackHandled, ${context.requestQueue.contains(command.requestId)}")

            if (!ackHandled) {
                // Without consent only LoginResult commands are broadcast, and all others are
                // discarded.
                if (!context.consentGranted && command !is LoginResult) {
                    Logger.dev("Discard the command[${command.javaClass.simpleName}] because app is in background")
                } else {
                    eventDispatcher.broadcastAndAwait(command)
                }
            }
        }
    }

    private fun logReceived(command: BaseCommand, payload: String) {
        if (command is LoginResult.LoginSuccess) {
            val info =
                "user=" + command.crypto + ", connectionConfig=" + command.settings + ", appInfo=" + command.user

            Logger.logLowestPriority(
                LogTag.CONNECTION,
                LogLevel.DEBUG to "Socket receive: LOGI: {$info)",
                LogLevel.INTERNAL to "LOGI succeeded(command: ${command.payload})"
            )
        } else {
            Logger.logLowestPriority(
                LogTag.CONNECTION,
                LogLevel.DEBUG to "Socket receive: $payload",
                LogLevel.DEV to "Socket command parsed to (command: ${command.javaClass.simpleName})"
            )
        }
    }

    override fun onClosed() {}
    override fun onConnectResult(success: Boolean, e: ChatException) {
        evictConnections()
    }

    override fun onDisconnectResult(success: Boolean, e: ChatException) {
        evictConnections()
    }

    fun evictConnections() {
        apiClient.evictConnections()
    }

    /**
     * HTTP calls are cancelled before pending acks fail, and every handler still waiting receives
     * a NoAckException.
     */
    fun shutdown() {
        apiClient.cancelAll()
        apiClient.evictConnections()
        ackMap.cancelAll()
    }

    @Throws(ChatException::class)
    fun sendRequest(request: ApiRequest, sessionKey: String?): JsonObject {
        return apiClient.send(request, sessionKey)
    }

    fun sendCommand(command: ChannelCommand, handler: ResponseHandler<BaseCommand>?) {
        // The handler is registered before sendPacket, so an ack that arrives right away finds its
        // entry.
        if (command.commandType.isAckRequired &&
            command.isAckEnabled &&
            handler != null
        ) {
            ackMap.add(command, handler)
        }
        try {
            wsClient.sendPacket(command)
        } catch (e: ChatException) {
            // A send failure reaches the caller only through the registered handler. With no
            // entry, error finds nothing and the exception goes no further.
            ackMap.error(command.requestId, e)
        }

    }
}
