package app.request

import app.chat.command.BaseCommand
import app.chat.command.ChannelCommand
import app.chat.command.FileMessageCommand
import app.chat.core.AppSession
import app.command.EventListener
import app.connection.command.ConnectingCommand
import app.connection.command.ConnectionCommand
import app.connection.command.DisconnectedCommand
import app.connection.command.LogiEventReceivedCommand
import app.connection.command.LogiEventSentCommand
import app.connection.command.LogoutCommand
import app.connection.command.ReconnectingCommand
import app.emoji.BaseMessage
import app.error.ChatException
import app.error.ConnectionClosedException
import app.error.ConnectionNotMadeException
import app.error.ServerUnreachableException
import com.google.gson.JsonObject
import app.log.Logger
import d.m.a.v.w.inbound.ApiRequest
import d.m.a.v.w.inbound.Command
import app.util.Response
import api.request.body.PlainRequest
import net.ws.client.ClientType
import net.ws.client.ResponseHandler
import net.ws.client.WsCommandRouter
import java.util.concurrent.Callable
import java.util.concurrent.CopyOnWriteArraySet
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import java.util.concurrent.Future

internal class CommandHandler(context: AppSession, private val commandRouter: WsCommandRouter, private val sessionManager: Session, private val wsCommandQueue: LatchQueue = LatchQueue(context), private val apiCommandQueue: LatchQueue = LatchQueue(context)) :
    RequestQueue,
    EventListener {
    private val clientContext: AppSession = context
    private var reconnectCallback: (() -> Unit)? = null
    private var commandsLive = false
    private val apiExecutor: ExecutorService
    private val commandExecutor: ExecutorService
    private val pendingRequestIds: MutableSet<String>

    init {
        this.apiCommandQueue.paused = true
        this.apiExecutor = Executors.newCachedThreadPool()
        this.commandExecutor = Executors.newSingleThreadExecutor()
        this.pendingRequestIds = CopyOnWriteArraySet()
    }

    private fun trackRequest(requestId: String): Boolean {
        val isTracked = pendingRequestIds.add(requestId)
        Logger.dev("add requestId: %s", requestId)
        return isTracked
    }

    private fun untrackRequest(requestId: String): Boolean {
        val isTracked = pendingRequestIds.remove(requestId)
        Logger.dev("remove requestId: %s", requestId)
        return isTracked
    }

    override fun isPending(requestId: String): Boolean {
        return pendingRequestIds.contains(requestId)
    }

    override fun sendRequest(request: ApiRequest, requestId: String?): Future<Response<JsonObject>> {
        Logger.dev("send(request: " + request + "). requestId: " + requestId)
        triggerReconnectCallback()


        if (requestId != null) {
            trackRequest(requestId)
        }
        return apiExecutor.submit(Callable {
            val response = executeRequest(request)
            if (response is Response.Failure<*> && requestId != null) {
                untrackRequest(requestId)
            }
            return@Callable response as Response<JsonObject>
        })

    }

    override fun setReconnectCallback(callback: (() -> Unit)?) {
        this.reconnectCallback = callback
    }

    private fun triggerReconnectCallback() {
        if (sessionManager.isConnected && clientContext.consentGranted) {
            reconnectCallback?.invoke()
        }
    }


    override fun sendWithCallback(request: ApiRequest, requestId: String?, callback: ResponseHandler<JsonObject>?) {
        Logger.dev("send(request: " + request + "). requestId: " + requestId)
        triggerReconnectCallback()


        if (requestId != null) {
            trackRequest(requestId)
        }
        apiExecutor.submit {
            val response = executeRequest(request)
            if (response is Response.Failure<*> && requestId != null) {
                untrackRequest(requestId)
            }
            callback?.onResult(response)
        }
    }

    private fun handleState(command: ConnectionCommand) {
        when (command) {
            is LogiEventSentCommand -> {
                wsCommandQueue.paused = true
                apiCommandQueue.paused = true
                commandsLive = false
                sendRequest(PlainRequest(ClientType.DEFAULT))
                sendRequest(PlainRequest(ClientType.BACK_SYNC))
            }
            is DisconnectedCommand  -> {
                wsCommandQueue.paused = true
                apiCommandQueue.paused = true
                commandsLive = false
            }
            is LogiEventReceivedCommand  -> {
                wsCommandQueue.paused = true
                apiCommandQueue.paused = true
                commandsLive = false
            }
            is ReconnectingCommand       -> {
                apiCommandQueue.paused = true
                commandsLive = command.lazyCallNotAllowed
                commandRouter.evictConnections()
            }
            is LogoutCommand             -> {
                wsCommandQueue.paused = true
                apiCommandQueue.paused = true
                commandsLive = false
                pendingRequestIds.clear()
                wsCommandQueue.releaseWaiters()
                commandRouter.shutdown()
            }
            is ConnectingCommand         -> {
                apiCommandQueue.paused = false
            }
        }
    }

    override fun onCommand(command: Command, completionHandler: () -> Unit) {
        when (command) {
            is ConnectionCommand -> handleState(command)
            else                 -> {
                // no-op
            }
        }
        completionHandler()
    }

    override fun sendLazy(lazy: Boolean, command: ChannelCommand, callback: ResponseHandler<BaseCommand>?) {
        Logger.dev("send(lazy: " + lazy + ", command: " + command + ")")
        commandExecutor.execute {
            // Only a lazy command waits for the command queue to come up.
            val latchRequired = !commandsLive && lazy
            if (latchRequired || wsCommandQueue.paused) {
                wsCommandQueue.waitIfPaused(latchRequired)

                if (!wsCommandQueue.paused) {
                    sendFallback(ConnectionNotMadeException("CommandQueue is not live when trying to send a command.(${command.buildPayload()})"), command, callback)
                } else if (command.isAckEnabled && !sessionManager.isConnected) {
                    if (callback != null) {
                        val exception = ConnectionNotMadeException("Connection is not setup properly when trying to send a command.(${command.buildPayload()})")
                        Logger.warn(exception.message)
                        callback.onResult(Response.Failure(exception))
                    }
                } else {
                    commandRouter.sendCommand(command) { response ->
                        if (response is Response.Success) {
                            callback?.onResult(response)
                        } else if (response is Response.Failure) {
                            sendFallback(response.error, command, callback)
                        }
                    }
                }
            } else {
                if (callback != null) {
                    val e = ConnectionClosedException("Trying to send a non-lazy command when commandQueue is not live.")
                    Logger.warn(e.message)
                    callback.onResult(Response.Failure(e))
                }
            }
        }
    }

    private fun executeRequest(request: ApiRequest): Response<JsonObject> {
        if (clientContext.initializedFlag) {
            val exception = ServerUnreachableException("Mock internet failure when sending a request. (${request.path})")
            Logger.warn(exception.message)
            return Response.Failure(exception)
        }
        apiCommandQueue.waitIfPaused(true)

        if (request.isSecure && !sessionManager.isConnected) {
            val exception = ConnectionNotMadeException("Connection required when sending a request. (${request.path})")
            Logger.warn(exception.message)
            return Response.Failure(exception)
        }

        try {
            return Response.Success(commandRouter.sendRequest(request, sessionManager.sessionKey))
        } catch (e: ChatException) {
            // The session manager decides whether the request is sent again.
            val shouldRetry = try {
                sessionManager.shouldRetry(request, e)
            } catch (e: ChatException) {
                return Response.Failure(e)
            }
            return if (shouldRetry) executeRequest(request)
            else Response.Failure(e)
        }
    }

    private fun sendFallback(e: ChatException, command: ChannelCommand, callback: ResponseHandler<BaseCommand>?) {
        Logger.dev("sendFallback. command: [" + command.commandType + "], fallback: " + command.next)
        val fallback = command.next

        if (fallback == null || !BaseMessage.retryErrorCodes().contains(e.errorCode)) {
            callback?.onResult(Response.Failure<BaseCommand>(e))
        } else {
            trackRequest(command.requestId)
            apiExecutor.submit {
                try {
                    val builtCommand = fallback.build()

                    if (builtCommand.commandType.isAckRequired() && builtCommand.reqId.isNullOrEmpty()) {
                        builtCommand.syncRequestId()
                    }

                    callback?.onResult(Response.Success(builtCommand))
                } catch (ex: Exception) {
                    untrackRequest(command.requestId)
                    if (command !is FileMessageCommand) {
                        callback?.onResult(Response.Failure<BaseCommand>(ChatException(e), true))
                    } else {
                        callback?.onResult(Response.Failure<BaseCommand>(ChatException(ex), true))
                    }
                }
            }
        }
    }
}
