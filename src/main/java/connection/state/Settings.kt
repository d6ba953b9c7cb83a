package connection.state

import app.util.getAsOrNull
import com.google.gson.JsonObject

/**
 * The connection settings a login returns: how often to ping and how long to wait for the answer,
 * how long the socket stays up after the app goes to the background, and how the background
 * message sync paces its API calls. Times in the login payload are in seconds, except `login_ts`.
 */
class Settings {
    /**
     * These millisecond defaults hold until a login payload supplies a value.
     */
    var pingInterval: Int = 15_000
        private set
    var pongTimeout: Int = 5_000
        private set
    var delayMillis: Long = 500L
        private set
    var interval: Long = 500L
        private set
    var recommendedApiCalls: Int = 1
        private set
    private var loginTs: Long = 0L

    fun update(json: JsonObject) {
        // Payload seconds become milliseconds, e.g. ping_interval 15 gives 15000. A missing or
        // non-numeric key keeps the previous value.
        json.getAsOrNull<Int>("ping_interval")?.let { pingInterval = it * 1000 }
        json.getAsOrNull<Int>("pong_timeout")?.let { pongTimeout = it * 1000 }
        json.getAsOrNull<Long>("background_delay")?.let { delayMillis = it * 1000 }
        json.getAsOrNull<Long>("sync_interval")?.let { interval = it * 1000 }
        json.getAsOrNull<Int>("recommended_api_calls")?.let { recommendedApiCalls = it }
        // login_ts is stored as it arrives, with no unit conversion.
        json.getAsOrNull<Long>("login_ts")?.let { loginTs = it }
    }

    /** When the server logged this session in, in ms. */
    fun timestamp(): Long = loginTs

    override fun toString(): String =
        "Settings(pingInterval=$pingInterval, pongTimeout=$pongTimeout, delayMillis=$delayMillis, " +
            "interval=$interval, recommendedApiCalls=$recommendedApiCalls, loginTs=$loginTs)"
}
