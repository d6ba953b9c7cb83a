/*
 * Measures each connection attempt and appends it as a WebSocketConnectionStat to the session's
 * stat collector. startAttempt stamps the start time; recordLogiEvent or track then computes
 * latency, appends one stat and resets the stamp to 0. A report with no stamp before it therefore
 * logs latency -1. All three methods are synchronized on the instance, so stamps and reports never
 * interleave.
 */
package connection.state

import app.error.ChatException
import app.util.resolveWsUrl
import app.chat.core.AppSession
import app.chat.command.LoginResult
import app.stats.WebSocketConnectionStat

class LogiEventTracker(private val context: AppSession) {

    private var userId: String? = null
    private var startTimeMillis: Long = 0

    @Synchronized
    fun startAttempt(userId: String?) {
        this.userId = userId
        startTimeMillis = System.currentTimeMillis()
    }

    @Synchronized
    fun recordLogiEvent(logiEventCommand: LoginResult) {
        // For example, a stamp at 1000 and a result at 1350 gives 350.
        val latency = if (startTimeMillis == 0L) -1L else System.currentTimeMillis() - startTimeMillis
        // Only LoginSuccess counts as success. The error code and message come only from
        // LoginFailure and are null otherwise.
        val isSuccess = logiEventCommand is LoginResult.LoginSuccess
        val errorCode = (logiEventCommand as? LoginResult.LoginFailure)?.error?.errorCode
        val errorMessage = (logiEventCommand as? LoginResult.LoginFailure)?.error?.message
        val stat = WebSocketConnectionStat(
            hostUrl = resolveWsUrl(userId, context.appId),
            isSucceeded = isSuccess,
            latency = latency,
            errorCode = errorCode,
            errorDescription = errorMessage,
        )
        context.statCollector.append(stat)
        startTimeMillis = 0
    }

    @Synchronized
    fun track(e: ChatException) {
        // Same latency rule as recordLogiEvent, but the stat is always marked failed and takes its
        // code and message from the exception.
        val latency = if (startTimeMillis == 0L) -1L else System.currentTimeMillis() - startTimeMillis
        val errorCode = e.errorCode
        val errorMessage = e.message
        val stat = WebSocketConnectionStat(
            hostUrl = resolveWsUrl(userId, context.appId),
            isSucceeded = false,
            latency = latency,
            errorCode = errorCode,
            errorDescription = errorMessage,
        )
        context.statCollector.append(stat)
        startTimeMillis = 0
    }
}
