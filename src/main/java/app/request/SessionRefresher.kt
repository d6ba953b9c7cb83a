/*
 * Refreshes a chat session key on a job scheduler, either by sending a LOGI command over the
 * connection or by an API request, and asks the app for a new access token when the stored
 * expiration code calls for it. updateSessionKey queues a RefreshJob, whose call runs a retry loop
 * over the shared expirationCode, lastRefreshTime and retryCount fields, and whose deliver turns
 * the outcome into one of the three callbacks or handler.onDisconnected. After a successful
 * refresh, markRefreshed resets those fields, so a job requested before that moment returns
 * ALREADY_REFRESHED. destroy shuts the scheduler down.
 */
package app.request

import app.chat.command.BaseCommand
import app.chat.command.LogiCommand
import app.chat.command.LoginResult
import app.chat.core.AppSession
import app.error.ChatException
import app.error.ConnectionNotMadeException
import app.listener.ConnectionHandler
import app.listener.ListenerMarker
import app.log.Logger
import app.user.session.UserSessionKeyRequest
import app.util.BlockingLatch
import app.util.CallbackUtils
import app.util.JobScheduler
import app.util.Response
import app.util.ResultCallable
import app.util.SerialExecutor
import app.util.WaitTimeoutException
import com.google.gson.JsonArray
import com.google.gson.JsonNull
import com.google.gson.JsonObject
import com.google.gson.JsonPrimitive
import java.util.concurrent.Future
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicInteger
import java.util.concurrent.atomic.AtomicLong
import java.util.concurrent.atomic.AtomicReference

/**
 * accessToken is mutable because RefreshJob replaces it with the token the app supplies, and both
 * refresh paths send whatever value it holds at that moment.
 */
internal class SessionRefresher(
    private val context: AppSession,
    var accessToken: String?,
    private val onSessionRefreshed: (sessionKey: String) -> Unit,
    private val onSessionRevoked: () -> Unit,
    private val onSessionError: (e: ChatException) -> Unit
) {

    /**
     * ALREADY_REFRESHED when a refresh finished after the request time, DECLINED when there is no
     * handler or the app returns a null token, REFRESHED whenever the retry loop ends without
     * throwing.
     */
    enum class RefreshResult {
        ALREADY_REFRESHED, REFRESHED, DECLINED
    }

    /**
     * Every RefreshJob from updateSessionKey is scheduled here.
     */
    private val jobScheduler: JobScheduler = JobScheduler(SerialExecutor.create())
    /**
     * Zero means nothing is pending; each job writes the code that triggered it, and the three
     * is...Expired properties below compare against it.
     */
    private val expirationCode: AtomicInteger = AtomicInteger(0)
    /**
     * Epoch milliseconds of the last successful refresh, zero until the first one; RefreshJob
     * skips work when its request time is earlier than this.
     */
    private val lastRefreshTime: AtomicLong = AtomicLong(0)
    /**
     * Shared attempt counter, reset at the start of each job and again by markRefreshed.
     */
    private val retryCount: AtomicInteger = AtomicInteger()
    /**
     * Read from context.config on every access, so a handler removed mid-job makes the job return
     * DECLINED and deliver do nothing.
     */
    private val sessionHandler get() = context.config

    /**
     * Both refresh paths call this on success; clearing retryCount here keeps the max-retry check
     * after the loop from firing once a key was obtained.
     */
    private fun markRefreshed() {
        retryCount.set(0)
        lastRefreshTime.set(System.currentTimeMillis())
        this.setExpirationCode(0)
        Logger.info("refreshed on : ${lastRefreshTime.get()}")
    }

    @Throws(ChatException::class)
    private fun refreshSessionKey(): String {

        // The LOGI command path is used only while startInProgress is true; otherwise the API is
        // the sole route.
        val connected = context.startInProgress.get()
        Logger.debug("connected : $connected")

        return if (connected) try {
            refreshByLogi()
        } catch (e: ChatException) {
            // Login errors and revocations go back to RefreshJob so it can change the expiration
            // code or stop; any other failure, such as a timeout, falls back to the API.
            if (e.isLoginError || e.isSessionRevoked) {
                throw e
            }
            Logger.debug("refreshed by LOGI exception : ${Logger.throwableToString(e)}")
            refreshByApi()
        }
        else {
            refreshByApi()
        }
    }

    /**
     * Request App to re-authorize and receive new token.
     */
    @Throws(ChatException::class)
    private fun requestNewToken(handler: ConnectionHandler): String? {
        Logger.debug("sessionHandler : $handler")
        // The app gets 10 seconds to answer; after that the wait ends with error code 800500.
        val latch = BlockingLatch(10, TimeUnit.SECONDS)
        val fetched = AtomicBoolean()
        val token = AtomicReference<String>()

        // onTokenFailed releases the latch without setting fetched, which leads to the "Failed to
        // get access token" error; onTokenReceived with null sets fetched, so null is returned and
        // the job reports DECLINED.
        CallbackUtils.dispatch(handler) {
            Logger.debug("request for new token")
            it.onReconnected(object : ListenerMarker {
                override fun onTokenReceived(newToken: String?) {
                    token.set(newToken)
                    fetched.set(true)
                    latch.release()
                }

                override fun onTokenFailed() {
                    latch.release()
                }
            })
        }

        try {
            Logger.debug("waiting for new token")
            latch.await()
        } catch (e: WaitTimeoutException) {
            throw ChatException("Timeout on getting new token.", 800500)
        } catch (e: Exception) {
            throw ChatException("Interrupted on getting new token.", 800502)
        }

        Logger.debug("fetch token success : ${fetched.get()}")
        Logger.logInternal("token received : ${token.get() != null}")
        if (!fetched.get()) {
            throw ChatException("Failed to get access token.", 800500)
        }

        return token.get()
    }

    private val isGuestExpired get() = expirationCode.get() == 400309

    private val isTokenExpired get() = expirationCode.get() == 400302

    private val isSessionExpired get() = ChatException.isLoginErrorCode(expirationCode.get())

    @Throws(ChatException::class)
    private fun refreshByApi(): String {
        try {
            val sessionKey = requestKeyByApi()
            if (sessionKey != null) {
                Logger.info("session key refreshed")
                markRefreshed()
                return sessionKey
            } else throw ChatException("Failed to receive new key.", 800502)
        } catch (e: Exception) {
            // A ChatException passes through unchanged; any other exception is wrapped with its
            // message and code 800502.
            throw if (e is ChatException) e else ChatException(e.message, 800502)
        }
    }

    @Throws(ChatException::class)
    private fun requestKeyByApi(): String? {

        Logger.debug("refreshing by api")

        // The key request needs the current subscription as its user, so without one the refresh
        // fails at once.
        val user = context.subscription ?: throw ConnectionNotMadeException("currentUser is not set when trying to refresh the session.")

        return with(UserSessionKeyRequest(
            context.appId,
            accessToken,
            sessionHandler,
            user
        )) {
            // Blocks the job's thread until the request queue's future completes.
            val response = context.requestQueue.send(this).get()
            when (response) {
                is Response.Success -> {
                    Logger.debug("refresh sessionKey by API succeeded")
                    Logger.logInternal("refresh sessionKey by API succeeded : ${response.value?.keySet()}")
                    // A success without a body yields null, which refreshByApi turns into a
                    // "Failed to receive new key" error.
                    val jsonObject = response.value ?: return null

                    // A missing key yields null; a primitive key is read with asString, and a
                    // JsonNull value also yields null, without the parse log line.
                    if (jsonObject.has("key")) {
                        val keyElement = try {
                            jsonObject["key"]
                        } catch (e: Exception) {
                            Logger.debug(e)
                            return null
                        }
                        try {
                            when {
                                keyElement is JsonPrimitive -> {
                                    val element = jsonObject["key"]
                                    try {
                                        element.asString
                                    } catch (e: Exception) {
                                        if (element !is JsonNull) {
                                            Logger.debug("Json parse expected : ${String::class.java.simpleName}, actual: $element")
                                        }
                                        null
                                    }
                                }
                                keyElement is JsonObject || keyElement is JsonArray -> jsonObject["key"] as String
                                else -> null
                            }
                        } catch (e: Exception) {
                            Logger.debug(e)
                            null
                        }

                    }
                    else null
                }
                is Response.Failure -> {
                    Logger.debug("refresh sessionKey by API failed : $response")
                    throw response.error
                }
                else -> throw ChatException("Failed to receive new key.", 800502)
            }
        }
    }

    @Throws(ChatException::class)
    private fun refreshByLogi(): String {
        var logiResponse: BaseCommand?

        val logiCommand = LogiCommand(accessToken, sessionHandler != null)
        Logger.debug("logiCommand : $logiCommand")
        val logiResponseRef = AtomicReference<Any?>()
        // The wait uses the tag manager's response timeout in seconds.
        val latch = BlockingLatch(context.tagManager.responseTimeout, TimeUnit.SECONDS)
        // The callback stores the reply and releases the latch, which unblocks the await below.
        context.requestQueue.sendCommand(true, logiCommand) { response -> this.onLogiResponse(logiResponseRef, latch, response) }

        try {
            latch.await()
        } catch (e: WaitTimeoutException) {
            throw ChatException("Timed out on receiving new session key.", 800502)
        } catch (e: InterruptedException) {
            throw ChatException("Interrupted on receiving new session key.", 800502)
        }

        logiResponse = logiResponseRef.get() as BaseCommand?
        Logger.debug("logiResponse : $logiResponse")

        // A failed response leaves the reference null, which also lands here.
        if (logiResponse !is LoginResult) {
            throw ChatException("Didn't receive any response on session key.", 800502)
        }

        return when (logiResponse) {
            is LoginResult.LoginSuccess -> {
                val sessionKey = logiResponse.sessionKey()
                if (sessionKey != null) {
                    Logger.info("session key refreshed")
                    markRefreshed()
                    sessionKey
                }
                else throw ChatException("Failed to receive new key.", 800502)
            }
            is LoginResult.LoginFailure -> {
                val error = logiResponse.error
                Logger.debug("received error in LOGI response. $error")
                throw error
            }
        }
    }

    /**
     * The latch is released for every response, so a failure ends the wait at once rather than
     * after the timeout, with the reference left null.
     */
    private fun onLogiResponse(logiResponseRef: AtomicReference<Any?>, timeoutLock: BlockingLatch, response: Response<BaseCommand>) {

        when (response) {
            is Response.Success<*> -> logiResponseRef.set(response.value)
            else -> Unit
        }

        timeoutLock.release()
    }

    private fun setExpirationCode(code: Int) {
        Logger.debug("setExpirationCode : $code")
        expirationCode.set(code)
    }

    fun destroy() {
        Logger.debug("destroy authentication")
        jobScheduler.shutdown(true)
    }

    /**
     * The constructor's expirationCode shadows the outer field, so the outer one is written
     * through this@SessionRefresher.
     */
    private inner class RefreshJob(private val expirationCode: Int, private val requestTime: Long) : ResultCallable<RefreshResult>() {

        override fun call(): RefreshResult {
            Logger.info("update job start. sessionHandler : $sessionHandler")
            val handler = sessionHandler ?: return RefreshResult.DECLINED

            Logger.debug("expired : $isSessionExpired")
            // Example: requestTime 1000 and lastRefreshTime 1500 return ALREADY_REFRESHED; equal
            // values still refresh.
            if (requestTime < lastRefreshTime.get()) {
                Logger.debug("already refreshed.")
                return RefreshResult.ALREADY_REFRESHED
            }

            this@SessionRefresher.setExpirationCode(expirationCode)

            // Without an access token, the code is forced to the one isGuestExpired checks, so the
            // loop goes straight to a key refresh and never asks for a token.
            if (accessToken.isNullOrEmpty()) {
                Logger.debug("guest login.")
                this@SessionRefresher.setExpirationCode(400309)
            }

            retryCount.set(0)
            val tokenRefreshed = AtomicBoolean()

            // getAndIncrement lets at most three passes run (counts 0, 1, 2); a success breaks out
            // after markRefreshed has reset the counter to 0.
            while (retryCount.getAndIncrement() < MAX_SESSION_REFRESH_RETRY) {

                Logger.debug("retryCount : ${retryCount.get()},  tokenExpired : $isTokenExpired, keyExpired : $isGuestExpired")
                // A token-expired code first fetches a new token, then switches to the guest code
                // so the key refresh below runs in the same pass.
                if (isTokenExpired) {
                    val token = requestNewToken(handler)
                    if (token == null) {
                        Logger.info("App declined to refresh the session")
                        return RefreshResult.DECLINED
                    }
                    tokenRefreshed.set(true)
                    accessToken = token
                    this@SessionRefresher.setExpirationCode(400309)
                    Logger.info("token refresh done")
                }

                // For any other code this pass does nothing but use up an attempt; after three
                // such passes the loop ends and the check below decides the outcome.
                if (!isGuestExpired) {
                    continue
                }
                try {
                    val sessionKey = refreshSessionKey()
                    Logger.debug("refresh done")
                    onSessionRefreshed(sessionKey)
                    break
                } catch (e: ChatException) {
                    Logger.dev(e)
                    // The new login error code is stored so the next pass can pick the token path;
                    // if a token just supplied by the app is itself reported expired, the job
                    // stops instead of asking again.
                    if (e.isLoginError) {
                        this@SessionRefresher.setExpirationCode(e.errorCode)
                        if (tokenRefreshed.get() && isTokenExpired) {
                            throw ChatException(
                                "Invalid token passed on from SessionHandler.onSessionTokenRequired().",
                                800502
                            )
                        }
                    } else if (e.isSessionRevoked) {
                        // Errors that are neither login errors nor revocations are only logged,
                        // and the loop tries again.
                        throw e
                    }
                }
            }

            // Example: three failed key refreshes leave retryCount at 3 and a login error code
            // stored, so this throws; after a success, retryCount is 0 and REFRESHED is returned.
            if (retryCount.get() >= MAX_SESSION_REFRESH_RETRY && isSessionExpired) {
                throw ChatException("Max retry for updating session key has exceeded.", 800502)
            }

            return RefreshResult.REFRESHED
        }

        /**
         * Errors take precedence over the result: a revocation calls onSessionRevoked and any
         * other error calls onSessionError.
         */
        override fun deliver(result: RefreshResult?, error: ChatException?) {
            val handler = sessionHandler ?: return

            Logger.info("updateSessionKey result : $result, sessionHandler : $handler, error : $error")
            if (error != null) {
                Logger.debug("exception thrown from the refresh job")
                if (error.isSessionRevoked) {
                    onSessionRevoked()
                } else {
                    onSessionError(error)
                }
                return
            }

            when (result) {
                // A successful refresh is reported to the handler through onDisconnected, and a
                // decline is treated as a revocation.
                RefreshResult.REFRESHED -> handler.onDisconnected()
                RefreshResult.DECLINED -> onSessionRevoked()
                else -> {}
            }
        }
    }

    override fun toString(): String {
        return "SessionRefresher(accessToken='$accessToken')"
    }

    /**
     * Schedules a session key refresh. Returns null when no session handler is set.
     *
     * @param expirationCode The error code that triggered the refresh
     * @param requestTime Time of the request; refreshes completed after it are not repeated
     */
    @Synchronized
    fun updateSessionKey(expirationCode: Int, requestTime: Long): Future<RefreshResult>? {
        Logger.debug("updating session key. sessionHandler : $sessionHandler")
        // The handler is checked here as well as in the job, so callers get null instead of a
        // Future when there is none.
        if (sessionHandler == null) return null
        return jobScheduler.schedule(RefreshJob(expirationCode, requestTime))
    }

    companion object {
        /**
         * Caps the passes of the retry loop in RefreshJob.call.
         */
        private const val MAX_SESSION_REFRESH_RETRY = 3
    }
}
