/*
 * Tracks the current session key and keeps it in step with connection and login events and with
 * refreshes run by a SessionRefresher. onCommand routes connection commands to handleEvent. A
 * ConnectingCommand creates the refresher that refreshSession and awaitRefresh need, while logout
 * and revocation destroy it and wipe the stored key. Each key change is mirrored into
 * context.deviceId and saved in tokenStorage under a user id. shouldRetry makes failed
 * session-aware requests wait for a refresh, and the outcomes reach SessionCallbacks.
 */
package app.request

import app.chat.command.LoginResult
import app.chat.command.SessionExpired
import app.chat.core.AppSession
import app.command.EventListener
import app.connection.command.ConnectingCommand
import app.connection.command.ConnectionCommand
import app.connection.command.DisconnectedCommand
import app.connection.command.LogiEventReceivedCommand
import app.connection.command.LogiEventSentCommand
import app.connection.command.LogoutCommand
import app.connection.command.ReconnectingCommand
import app.error.ChatException
import app.error.SessionRevokedException
import app.log.Logger
import d.m.a.v.w.inbound.ApiRequest
import d.m.a.v.w.inbound.Command
import app.util.CallbackUtils
import connection.state.CloseReason
import java.util.concurrent.Future

internal class SessionManager(private val context: AppSession) : Session, EventListener {

    lateinit var listener: RequestQueue
    /**
     * Set only by a ConnectingCommand and nulled by logout or revocation; refreshSession throws a
     * ChatException while it is null.
     */
    private var sessionRefresher: SessionRefresher? = null

    override var sessionKey: String? = null
        private set
    override val isConnected: Boolean
        get() = hasSessionKey()
    /**
     * Keeps session keys per user id through loadSession, saveSession and clear.
     */
    private val tokenStorage: SessionStorage = context.networkMonitor
    var callbacks: SessionCallbacks? = null

    private fun clearSession() {
        sessionKey = null
        context.deviceId = ""
        tokenStorage.clear()
    }

    private fun handleEvent(command: ConnectionCommand) {
        when (command) {
            is ConnectingCommand -> {
                // Restores the stored key for the connecting user, then destroys any previous
                // refresher before building one with this command's auth token.
                sessionKey = tokenStorage.loadSession(command.userId)
                context.deviceId = sessionKey.orEmpty()
                sessionRefresher?.destroy()
                sessionRefresher = SessionRefresher(
                        context = context,
                        accessToken = command.authToken,
                        onSessionRefreshed = ::onSessionRefreshed,
                        onSessionRevoked = ::onSessionRevoked,
                        onSessionError = ::onSessionError
                )
            }
            is LogiEventSentCommand -> {
                // Events that carry no session key leave the current key untouched.
                val key = command.logiEvent.sessionKey() ?: return
                updateSessionKey(key, command.logiEvent.crypto.userId)
            }
            is LogiEventReceivedCommand -> {
                val key = command.logiEvent.sessionKey() ?: return
                updateSessionKey(key, command.logiEvent.crypto.userId)
            }
            is LogoutCommand -> {
                sessionRefresher?.destroy()
                sessionRefresher = null
                clearSession()
                // A logged-out user is no longer the current one.
                context.subscription = null
                when (command.reason) {
                    CloseReason.SESSION_TOKEN_REVOKED -> CallbackUtils.dispatch(context.config) { it.onConnected() }
                    else -> {
                    }
                }
            }
            is DisconnectedCommand -> {
                // Only disconnects whose cause is a server error are reported to config listeners.
                val e = command.cause ?: return
                if (e.isServerError) {
                    CallbackUtils.dispatch(context.config) { it.onReconnectFailed(e) }
                }
            }
            is ReconnectingCommand -> {

            }
        }
    }

    private fun onSessionRefreshed(newSessionKey: String) {
        // No user id is passed, so the key is saved under the subscribed user's id; onSessionReady
        // fires even when the key was unchanged.
        updateSessionKey(newSessionKey)
        callbacks?.onSessionReady()
    }

    private fun onSessionRevoked() {
        revokeSession()
    }

    private fun onSessionError(e: ChatException) {
        callbacks?.onSessionError(e)
    }

    @Throws(ChatException::class)
    override fun shouldRetry(apiRequest: ApiRequest, e: ChatException): Boolean {
        // Requests that are not session aware, or that need no session key, are never retried
        // here.
        if (!apiRequest.isSessionAware) return false
        Logger.dev("apiException : $e")
        if (!apiRequest.isSessionKeyRequired) return false

        if (e.isLoginError) {
            Logger.dev("session expiration error: ${e.errorCode}")
            // Blocks until the refresh finishes; a failed or declined refresh throws, so reaching
            // the return means the request can be retried.
            awaitRefresh(e, System.currentTimeMillis()) // throws error
        } else if (e.isSessionRevoked) {
            revokeSession()
            val revokedException = SessionRevokedException("Revoked when trying to refresh from ApiRequest failure.", e)
            Logger.warn(revokedException.message)
            throw revokedException
        } else {
            return false
        }

        Logger.info("refresh handled")
        return true
    }

    override fun onCommand(command: Command,
                           completionHandler: () -> Unit) {
        Logger.dev("onEvent(command: $command)")
        when (command) {
            is ConnectionCommand -> handleEvent(command)
            is SessionExpired -> {
                val code = command.reason
                try {
                    // Code 400310 revokes outright; other login error codes start a refresh
                    // without waiting for it, and any failure is only logged.
                    if (code == 400310) {
                        revokeSession()
                    } else if (ChatException.isLoginErrorCode(code)) {
                        refreshSession(ChatException("The connection will expire soon.", code), System.currentTimeMillis())
                    }
                } catch (e: ChatException) {
                    Logger.error(e)
                }
            }
            is LoginResult.LoginFailure -> {
                if (command.error.isLoginError) {
                    try {
                        // Waits for the refresh and drops its failure.
                        awaitRefresh(command.error, System.currentTimeMillis())
                    } catch (e: ChatException) {
                    }

                } else if (command.error.isSessionRevoked) {
                    revokeSession()
                }
            }
        }

        // ChatExceptions from the SessionExpired and LoginFailure branches are caught, so those
        // paths still reach the completion handler.
        completionHandler()
    }

    @Throws(ChatException::class)
    fun refreshSession(exception: ChatException, timestamp: Long): Future<SessionRefresher.RefreshResult>? {
        val refresher = sessionRefresher
                ?: throw ChatException("Session refresh requires connection.", 800502).also { Logger.dev("sessionRefresher is null.") }
        // Non-login errors are rethrown unchanged instead of starting a refresh.
        if (!exception.isLoginError) throw exception
        return refresher.updateSessionKey(exception.errorCode, timestamp)
    }

    @Throws(ChatException::class)
    fun awaitRefresh(exception: ChatException, timestamp: Long) {
        // A null future means no refresh was started, so the original exception is rethrown.
        val updateSessionFuture = refreshSession(exception, timestamp).also { Logger.dev("future : $it") }
                ?: throw exception

        val refreshResult: SessionRefresher.RefreshResult
        try {
            // get() blocks the calling thread; any failure while waiting is wrapped with code
            // 800502.
            refreshResult = updateSessionFuture.get()
        } catch (e: Exception) {
            throw ChatException(e, 800502)
        }
        Logger.dev("refresh result : $refreshResult")
        // A null result or DECLINED counts as failure; any other result returns normally.
        when (refreshResult) {
            null -> throw ChatException("Error occurred while refreshing the session.", 800502)
            SessionRefresher.RefreshResult.DECLINED -> throw ChatException("Session refresh had been declined.", 800502)
            else -> {
            }
        }
    }

    fun revokeSession() {
        Logger.dev("revokeSessionFromUser")
        // The refresher is destroyed and dropped before the key is cleared; listeners hear
        // onSessionCleared last.
        sessionRefresher?.destroy()
        sessionRefresher = null
        clearSession()
        callbacks?.onSessionCleared()
    }

    fun updateSessionKey(newSessionKey: String, userId: String? = null): Boolean {
        // Returns false and skips saving when the key is unchanged, e.g. a repeated LogiEvent with
        // the same key.
        if (newSessionKey == sessionKey) return false

        sessionKey = newSessionKey
        context.deviceId = newSessionKey
        // Falls back to the subscribed user's id; with neither, the key is kept in memory only and
        // tokenStorage is cleared, e.g. updateSessionKey("k1") while subscription is null.
        val id = userId ?: context.subscription?.userId
        if (id != null) tokenStorage.saveSession(id, newSessionKey)
        else tokenStorage.clear()

        return true
    }

}
