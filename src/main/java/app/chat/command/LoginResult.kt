package app.chat.command

import app.chat.core.AppSession
import app.chat.sender.User
import app.core.UserInfo
import app.error.ChatException
import app.util.getAsOrNull
import com.google.gson.JsonParser
import connection.state.Settings
import d.m.a.v.w.inbound.CommandType

/**
 * LOGI: the server's answer to a socket login. A payload with `"error": true` is a
 * [LoginFailure] carrying its code and message; any other is a [LoginSuccess] with the user, the
 * connection settings, the application info and the session key (`key`).
 */
sealed class LoginResult(payload: String) : BaseCommand(CommandType.LOGIN, payload) {

    class LoginSuccess internal constructor(context: AppSession, payload: String) : LoginResult(payload) {
        /** The logged-in user. */
        val crypto: User = User(context, json)
        /**
         * Each login builds a new Settings from its own payload instead of changing a shared one.
         */
        val settings: Settings = Settings().apply { update(json) }
        /** The application info. */
        val user: UserInfo = UserInfo(json)

        /**
         * Null when the payload has no string `key`.
         */
        fun sessionKey(): String? = json.getAsOrNull<String>("key")
    }

    class LoginFailure(payload: String) : LoginResult(payload) {
        /**
         * A missing message becomes "" and a missing code becomes 0.
         */
        val error: ChatException = ChatException(
            json.getAsOrNull<String>("message") ?: "",
            json.getAsOrNull<Int>("code") ?: 0
        )
    }

    /**
     * The session is passed in only because a success needs it to build its user.
     */
    internal fun interface Factory {
        fun create(context: AppSession, payload: String): LoginResult
    }

    companion object {
        /**
         * The payload is parsed here to pick the subtype and parsed again by BaseCommand. Only an
         * `error` of true means failure; an absent or false flag gives a success.
         */
        internal val factory = Factory { context, payload ->
            if (JsonParser.parseString(payload).asJsonObject.getAsOrNull<Boolean>("error") == true) {
                LoginFailure(payload)
            } else {
                LoginSuccess(context, payload)
            }
        }
    }
}
