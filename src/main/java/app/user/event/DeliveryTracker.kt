package app.user.event

import app.chat.command.LoginResult
import app.chat.core.AppSession
import app.chat.sender.User
import app.error.ChatException
import app.params.UserUpdateParams
import app.user.profile.ProfileFileUpload
import app.user.profile.ProfileUpdate
import app.util.Response
import app.util.getAsOrNull
import com.google.gson.JsonObject
import kotlin.math.min
import kotlin.math.pow

/**
 * Keeps the current user: set from each login, changed by a profile update. It also holds the
 * reconnect policy the login sent.
 */
internal class DeliveryTracker(private val context: AppSession) {

    val user: User?
        get() = context.subscription

    val isLoggedIn: Boolean
        get() = context.subscription != null

    /**
     * Volatile so that a policy replaced on login is seen by readers on other threads.
     */
    @Volatile
    var retryPolicy = RetryPolicy()
        private set

    fun updateUser(command: LoginResult.LoginSuccess) {
        context.subscription = command.crypto
        context.callback = command.user
        // Without a reconnect object the previous policy stays in place.
        command.json.getAsOrNull<JsonObject>("reconnect")?.let { retryPolicy = RetryPolicy.from(it) }
    }

    /**
     * Sends the nickname with the profile image: as a file upload when a file is set, else as JSON
     * with the image URL. The server's user replaces the current one.
     */
    fun updateUser(params: UserUpdateParams, handler: (ChatException?) -> Unit) {
        val file = params.profileImageFile
        val request = if (file != null) {
            ProfileFileUpload(params.nickname, file, user)
        } else {
            ProfileUpdate(params.nickname, params.profileImageUrl, null, user)
        }
        context.requestQueue.send(request, null) { response ->
            when (response) {
                is Response.Success -> {
                    // A success without a body keeps the current user but still reports success.
                    response.value?.let { context.subscription = User(context, it) }
                    handler(null)
                }
                is Response.Failure -> handler(response.error)
            }
        }
    }

    /**
     * Reconnect attempts: the first at once, then [interval] ms growing by [multiplier] each time
     * up to [maxInterval]; [maxRetries] of -1 means no limit.
     */
    class RetryPolicy(
        val interval: Long = 3_000L,
        val maxInterval: Long = 30_000L,
        val multiplier: Double = 2.0,
        val maxRetries: Int = -1
    ) {
        /**
         * With the defaults: retry 1 waits 3000 ms, 2 waits 6000, 3 waits 12000, 4 waits 24000,
         * and 5 and later are capped at 30000. Counts of 0 or below return 0.
         */
        fun delayFor(retryCount: Int): Long =
            if (retryCount <= 0) 0L
            else min(maxInterval, (interval * multiplier.pow(retryCount - 1)).toLong())

        companion object {
            // The JSON gives seconds and the policy keeps ms, so "interval": 3 becomes 3000.
            fun from(json: JsonObject) = RetryPolicy(
                (json.getAsOrNull<Long>("interval") ?: 3L) * 1000,
                (json.getAsOrNull<Long>("max_interval") ?: 30L) * 1000,
                json.getAsOrNull<Double>("multiplier") ?: 2.0,
                json.getAsOrNull<Int>("max_retries") ?: -1
            )
        }
    }
}
