package app.user.session

import com.chat.android.core.network.request.ApiRequest3
import api.request.body.ApiEndpoint
import app.util.putValue
import app.util.toRequestBody
import app.util.urlEncode
import app.listener.ConnectionHandler
import com.google.gson.JsonObject
import okhttp3.RequestBody
import app.chat.sender.User

/**
 * Asks for a session key for the given user. It authenticates with the app ID and, if there is
 * one, an access token.
 */
class UserSessionKeyRequest(
    val appId:String,
    val accessToken:String?,
    val connectionHandler: ConnectionHandler?,
    private val currentUser: User,
) : ApiRequest3 {


    /**
     * The user ID comes from getUser(), which returns currentUser, so the constructor property
     * must be set before this initializer runs.
     */
    private val url: String = String.format(ApiEndpoint.USERS_USERID_SESSION_KEY.publicUrl(), urlEncode(getUser().userId))

    @Override
    override fun getUrl(): String {
        return url
    }
    private val cacheable = false

    @Override
    override fun isCacheable(): Boolean {
        return cacheable
    }
    private val multipart = false

    override fun isMultipart(): Boolean {
        return multipart
    }

    /**
     * expiring_session is requested only when a connection handler is supplied. Otherwise the body
     * is an empty JSON object.
     */
    override fun toRequestBody(): RequestBody {
        val params = JsonObject()
        if (connectionHandler != null) {
            params.putValue("expiring_session", true)
        }
        return params.toRequestBody()
    }

    override fun getUser(): User = currentUser

    /**
     * App-Id is always sent. Access-Token is added only when the token is neither null nor empty.
     */
    override fun getHeaders(): Map<String, String> {
        val headers: MutableMap<String, String> = LinkedHashMap()
        headers["App-Id"] = appId
        if (!accessToken.isNullOrEmpty()) {
            headers["Access-Token"] = accessToken
        }
        return headers
    }
}
