/*
 * Describes a request for a user's session key. The URL is built from the given user's ID. The
 * JSON body asks for an expiring session only when a connection handler is supplied. The headers
 * carry the app ID, plus the access token when one is present.
 */
package app.user.session

import d.m.a.v.w.inbound.ApiRequest3
import api.request.body.ApiEndpoint
import app.util.putValue
import app.util.toRequestBody
import app.util.urlEncode
import app.listener.ConnectionHandler
import com.google.gson.JsonObject
import okhttp3.RequestBody
import app.chat.sender.User

class UserSessionKeyRequest(
    val appId:String,
    val accessToken:String?,
    val connectionHandler: ConnectionHandler?,
    private val currentUser: User,
) : ApiRequest3 {


    /**
     * The user ID comes from user, which returns currentUser, so the constructor property
     * must be set before this initializer runs.
     */
    override val url: String = String.format(ApiEndpoint.USERS_USERID_SESSION_KEY.publicUrl(), urlEncode(user.userId))
    private val cacheable = false
    override val isSessionKeyRequired: Boolean get() {
        return cacheable
    }
    private val multipart = false

    override val isSessionAware: Boolean get() {
        return multipart
    }

    /**
     * When connectionHandler is null, an empty JSON object is sent.
     */
    override val body: RequestBody get() {
        val params = JsonObject()
        if (connectionHandler != null) {
            params.putValue("expiring_session", true)
        }
        return params.toRequestBody()
    }

    override val user: User get() = currentUser

    /**
     * LinkedHashMap keeps App-Id first, and a null or empty token adds no Access-Token header.
     */
    override val customHeader: Map<String, String> get() {
        val headers: MutableMap<String, String> = LinkedHashMap()
        headers["App-Id"] = appId
        if (!accessToken.isNullOrEmpty()) {
            headers["Access-Token"] = accessToken
        }
        return headers
    }
}
