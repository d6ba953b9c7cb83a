/*
 * Opens one OkHttp WebSocket per connect() call, sends command packets over it, and splits
 * incoming text into newline-delimited messages for registered ConnectionListeners. OkHttp socket
 * callbacks update connectionState and the socket field, then queue listener notifications on a
 * single-thread executor, so listeners run one at a time in queue order and off the socket thread.
 * disconnect() sets disconnectCalled before closing, so the close and failure callbacks can report
 * whether the drop was requested locally. The Pinger sends through sendPacket() and is stopped
 * whenever the socket is torn down.
 */
package net.alvalix.request

import app.chat.command.ChannelCommand
import app.chat.core.AppSession
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response
import okhttp3.WebSocket
import okhttp3.WebSocketListener
import app.error.ChatException
import app.error.ConnectionClosedException
import app.error.ServerUnreachableException
import app.events.Broadcaster
import app.events.ChannelSource
import app.log.LogLevel
import app.log.LogTag
import app.log.Logger
import app.request.Session
import app.util.Either
import app.util.appendIfNotNull
import app.util.resolveWsUrl
import net.alvalix.request.Transport.State
import net.ws.client.Pinger
import java.util.concurrent.Executors
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicReference

/**
 * Listener registration is delegated to the broadcaster, which every broadcast* method below
 * iterates.
 */
internal class CommandQueue(
    private val context: AppSession,
    private val sessionManager: Session,
    private val broadcaster: Broadcaster<ConnectionListener> = Broadcaster(false)
) : Transport, ChannelSource<ConnectionListener> by broadcaster {

    /**
     * Set by connect() and cleared only in closeSocket(); while it is null, sendPacket() throws
     * ConnectionClosedException.
     */
    private var socket: WebSocket? = null
    /**
     * Holds an incomplete trailing line between onMessage calls; closeSocket() does not clear it.
     */
    private val buffer = StringBuffer()

    private val executor = Executors.newSingleThreadExecutor()
    /**
     * True only after disconnect() and reset by connect(); callbacks pass its negation, so a close
     * that follows disconnect() reports false.
     */
    private val disconnectCalled = AtomicBoolean(false)
    /**
     * Starts IDLE, becomes CONNECTING in connect(), CONNECTED in onOpen and CLOSED in
     * closeSocket().
     */
    private val connectionState = AtomicReference(State.IDLE)

    /**
     * Pings go out through sendPacket(). Pinger errors reach listeners as connect results carrying the
     * raw disconnectCalled value.
     */
    private val keepAlive =
        Pinger(
            context,
            context.sessionInfo.pingInterval,
            context.sessionInfo.pongTimeout,
            this::sendPacket
        ) { e: ChatException -> notifyError(disconnectCalled.get(), e) }

    /**
     * Each line is queued separately, so listeners see the messages of one frame in their original
     * order.
     */
    private fun dispatchMessage(payload: String) {
        executor.execute { broadcastMessage(payload) }
    }

    private fun broadcastMessage(payload: String) {
        broadcaster.forEachListener { it.onMessage(payload) }
    }

    /**
     * Queued from onOpen only after connectionState has been set to CONNECTED.
     */
    private fun notifyConnected() {
        executor.execute { broadcastConnected() }
    }

    private fun broadcastConnected() {
        broadcaster.forEachListener { it.onClosed() }
    }

    /**
     * Builds a second URL from a copy of params with the secret replaced. Credentials keep the
     * user ID and mask the token, and a key is masked whole, so the real connectUrl appears only
     * in the INTERNAL-level message.
     */
    private fun logConnectUrl(
        wsHost: String,
        params: ConnectRequestUrlParams,
        connectUrl: String
    ) {
        // The access token or session key is masked in the DEBUG level message
        val maskedTokenOrKey = when (val tokenOrKey = params.tokenOrKey) {
            is Either.Credentials -> tokenOrKey.copy(tokenOrKey.value.first to "*****")
            is Either.EitherRight -> tokenOrKey.copy("*****")
        }
        val maskedUrl =
            buildUrl(wsHost, params.copy(tokenOrKey = maskedTokenOrKey)).toString()

        Logger.logLowestPriority(
            LogTag.CONNECTION,
            LogLevel.DEBUG to "Socket connect url: $maskedUrl",
            LogLevel.INTERNAL to "Socket connect url: $connectUrl"
        )
    }

    /**
     * params.tokenOrKey decides whether buildUrl appends user_id/access_token or key;
     * Request-Sent-Timestamp is epoch milliseconds taken when the request is built.
     */
    @Throws(ChatException::class)
    private fun buildRequest(userId: String, accessToken: String?, wsHostUrl: String): Request {
        Logger.logInternal(LogTag.CONNECTION, "++ wsHost : $wsHostUrl")

        val connectRequestParams = ConnectRequestUrlParams(
            userId,
            accessToken,
            context,
            sessionManager.sessionKey
        )
        val connectUrl = buildUrl(wsHostUrl, connectRequestParams).toString()
        logConnectUrl(wsHostUrl, connectRequestParams, connectUrl)

        val builder = Request.Builder()
        builder.header("User-Agent", "Jand/" + context.sdkVersion)
        builder.header("Request-Sent-Timestamp", System.currentTimeMillis().toString())

        builder.url(connectUrl)
        return builder.build()
    }

    /**
     * With no socket this is a no-op, so calling it again after disconnect() and then onClosed
     * leaves the state unchanged. The pinger is stopped first so that it sends no ping on a
     * closing socket.
     */
    private fun closeSocket() {
        if (socket === null) return

        Logger.debug(LogTag.CONNECTION, ">> WebSocketClientImpl::quit()")
        keepAlive.stop()
        try {
            try {
                // 1000 is the WebSocket normal-closure code; a failure to close is printed and not
                // rethrown.
                socket?.close(1000, "")
            } catch (e: Exception) {
                e.printStackTrace()
            }
        } finally {
            // cancel() drops the connection at once, even when close() has only queued a graceful
            // close.
            socket?.cancel()
            socket = null
            connectionState.set(State.CLOSED)
        }
    }

    /**
     * Reaches listeners as onDisconnectResult; it is used only for a close that completed.
     */
    private fun notifyDisconnected(flag: Boolean, e: ChatException) {
        executor.execute { broadcastDisconnected(flag, e) }
    }

    private fun broadcastDisconnected(flag: Boolean, e: ChatException) {
        broadcaster.forEachListener { it.onDisconnectResult(flag, e) }
    }

    /**
     * Reaches listeners as onConnectResult; it is used by onFailure and by the Pinger's error
     * callback.
     */
    private fun notifyError(flag: Boolean, e: ChatException) {
        executor.execute { broadcastError(flag, e) }
    }

    private fun broadcastError(flag: Boolean, e: ChatException) {
        broadcaster.forEachListener { it.onConnectResult(flag, e) }
    }

    private val socketListener = object : WebSocketListener() {
        // The server's close is answered, so that onClosed follows.
        override fun onClosing(webSocket: WebSocket, code: Int, reason: String) {
            webSocket.close(code, null)
        }

        override fun onClosed(webSocket: WebSocket, code: Int, reason: String) {
            Logger.logLowestPriority(
                LogTag.CONNECTION,
                LogLevel.DEBUG to "Socket closed",
                LogLevel.DEV to "WebSocketClient[${System.identityHashCode(this)}] onClosed(code: $code, reason: $reason) - disconnectCalled=${disconnectCalled.get()}"
            )
            // The socket is cleared before listeners are queued, so a sendPacket() made from a listener
            // throws ConnectionClosedException.
            closeSocket()
            // For example, a server close without disconnect() reports true with error 800200, and
            // the message carries the close code.
            notifyDisconnected(
                !disconnectCalled.get(), ChatException("WS connection closed by server. $code", 800200)
            )
        }

        override fun onFailure(
            webSocket: WebSocket,
            e: Throwable,
            response: Response?
        ) {
            Logger.logLowestPriority(
                LogTag.CONNECTION,
                LogLevel.DEBUG to "Socket closed",
                LogLevel.DEV to "WebSocketClient[${System.identityHashCode(this)}] onFailed - disconnectCalled=${disconnectCalled.get()}, $e, $response"
            )
            closeSocket()
            // The flag follows the same rule as in onClosed, and the exception wraps the original
            // Throwable as its cause.
            notifyError(
                !disconnectCalled.get(),
                ServerUnreachableException("Socket onFailure() called by $e", e)
            )
        }

        override fun onMessage(webSocket: WebSocket, text: String) {
            // Any incoming text counts as activity for the pinger, whether or not it holds a
            // complete line.
            keepAlive.onActive()
            val messages = handleStringMessageByLine(text)
            for (message in messages) {
                dispatchMessage(message)
            }
        }

        override fun onOpen(webSocket: WebSocket, response: Response) {
            Logger.dev("onOpen instance : ${this@CommandQueue}")
            // The state becomes CONNECTED before listeners are queued, so a connect() made from a
            // listener returns early.
            connectionState.set(State.CONNECTED)
            val handshake = response.handshake
            // OkHttp gives no handshake for a connection without TLS, so the TLS version is logged
            // only for secure sockets.
            if (handshake != null) {
                val tlsVersion = handshake.tlsVersion.javaName
                Logger.debug(LogTag.CONNECTION, "Socket opened: TLS version = $tlsVersion")
            }
            notifyConnected()
        }
    }

    // Messages are newline-delimited; an incomplete trailing message stays in the buffer.
    private fun handleStringMessageByLine(text: String): List<String> {
        var text = text
        val list: MutableList<String> = ArrayList()
        // Example: buffer "x" plus text "a\nb\nc" gives ["xa", "b"] and leaves "c"; a later "d\n"
        // then yields ["cd"] and an empty buffer.
        buffer.append(text)
        text = buffer.toString()
        while (text.contains("\n")) {
            val index = text.indexOf("\n")
            if (index < 0) break
            list.add(text.substring(0, index))
            // Removing through index + 1 drops the newline too, so a frame "\n\n" yields two empty
            // strings.
            buffer.delete(0, index + 1)
            text = buffer.toString()
        }

        return list
    }

    /**
     * Fixed parameters come first, then the optional app version, the credential or key, and the
     * optional flags. appendIfNotNull skips a null value entirely.
     */
    private fun buildUrl(wsHost: String, params: ConnectRequestUrlParams): StringBuilder {
        val connectUrlBuilder = StringBuilder(wsHost)
        connectUrlBuilder.append("/?p=").append("Android")
        connectUrlBuilder.append("&pv=").append(context.osVersion)
        connectUrlBuilder.append("&sv=").append(context.sdkVersion)
        connectUrlBuilder.append("&ai=").append(context.appId)
        connectUrlBuilder.appendIfNotNull(params.appVersion) { "&av=$it" }
        connectUrlBuilder.append("&SB-User-Agent=")
            .append(params.extensionUserAgent)
        connectUrlBuilder.append("&include_extra_data=")
            .append(params.additionalData)

        return connectUrlBuilder.apply {
            when (val tokenOrKey = params.tokenOrKey) {
                is Either.Credentials -> {
                    val (userId, accessToken) = tokenOrKey.value
                    append("&user_id=").append(userId)
                    appendIfNotNull(accessToken) { "&access_token=$it" }
                }
                is Either.EitherRight -> {
                    append("&key=").append(tokenOrKey.value)
                }
            }
            append("&active=").append(params.active)
            appendIfNotNull(params.expiringSession) { "&expiring_session=$it" }
            appendIfNotNull(params.includePollDetails) { "&include_poll_details=$it" }
            appendIfNotNull(params.useLocalCache) { "&use_local_cache=$it" }
        }
    }

    @Throws(ChatException::class)
    override fun sendPacket(command: ChannelCommand) {
        // The packet is logged before the socket is checked, so it is logged even when the send
        // then throws.
        val packet = command.toPacket()
        Logger.debug(LogTag.CONNECTION, "Socket send: $packet")
        val ws =
            socket ?: throw ConnectionClosedException("Websocket null when trying to send a command $command.")
        try {
            // Any exception from send() is rethrown as ChatException with code 800210.
            ws.send(packet)
        } catch (e: Exception) {
            throw ChatException(e, 800210)
        }
    }

    @Synchronized
    @Throws(ChatException::class)
    override fun connect(userId: String, accessToken: String?, customWsHostUrl: String?) {
        Logger.logLowestPriority(
            LogTag.CONNECTION,
            LogLevel.DEBUG to "connect(userId: $userId, customWsHostUrl: $customWsHostUrl)",
            LogLevel.INTERNAL to "connect(userId: $userId, accessToken: $accessToken, customWsHostUrl: $customWsHostUrl)"
        )

        if (context.appId.isEmpty()) {
            throw ChatException(
                "Application ID is not set. Initialize SendbirdChat class.",
                800100
            )
        }

        // A second connect() while CONNECTING or CONNECTED returns silently. From IDLE or CLOSED
        // it goes on to open a new socket.
        if (connectionState.get() == State.CONNECTING || connectionState.get() === State.CONNECTED) {
            Logger.debug(
                LogTag.CONNECTION,
                "connect() abort connection request. current connectionState: ${connectionState.get()}"
            )
            return
        }

        // A read timeout of 0 disables OkHttp's read timeout, so the client never closes a quiet
        // socket on its own.
        val client = OkHttpClient.Builder()
            .connectTimeout(context.tagManager.connectionTimeout, TimeUnit.SECONDS)
            .readTimeout(0, TimeUnit.MILLISECONDS)
            .build()

        // Both values are set before newWebSocket() so that callbacks from the new socket already
        // see them.
        connectionState.set(State.CONNECTING)
        disconnectCalled.set(false)
        socket =
            client.newWebSocket(
                buildRequest(userId, accessToken, resolveWsUrl(customWsHostUrl, context.appId)),
                socketListener
            )

        // The client is used for this socket only, so its dispatcher executor is shut down right away.
        client.dispatcher.executorService.shutdown()
    }

    /**
     * Neither connect() nor onOpen starts the pinger; it runs only after this call.
     */
    override fun startPinger() {
        keepAlive.start()
    }

    /**
     * Only CLOSED returns early. From IDLE there is no socket, so closeSocket() does nothing and
     * the state stays IDLE.
     */
    @Synchronized
    override fun disconnect() {
        Logger.debug(LogTag.CONNECTION, "Socket disconnect()")
        if (connectionState.get() == State.CLOSED) {
            Logger.debug(LogTag.CONNECTION, "++ socket is already disconnected()")
            return
        }

        // The flag is set before closing, so the resulting onClosed or onFailure reports false to
        // listeners.
        disconnectCalled.set(true)
        closeSocket()
    }
}
