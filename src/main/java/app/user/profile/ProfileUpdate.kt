package app.user.profile

import api.request.body.ApiEndpoint
import app.chat.sender.User
import okhttp3.RequestBody
import com.google.gson.JsonObject
import app.request.core.BodyRequest
import app.util.putValue
import app.util.toRequestBody
import app.util.urlEncode

/**
 * Json body variant for updating a user nickname/profile image URL.
 */
class ProfileUpdate(
    val nickname: String?,
    val profileUrl: String?,
    val preferredLanguages: List<String>?,
    override val user: User?,
) : BodyRequest {

    /**
     * Same endpoint as the file-upload variant; this one sends JSON instead of multipart.
     */
    override val url: String = java.lang.String.format(
        ApiEndpoint.USERS_USERID.publicUrl(),
        user?.userId?.let(::urlEncode),
    )

    /**
     * Nickname, profile URL and preferred languages are each passed through putValue, so how a
     * null value is written is up to putValue.
     */
    override fun buildBody(): RequestBody {
        val body = JsonObject()

        body.putValue("nickname", nickname)
        body.putValue("profile_url", profileUrl)
        body.putValue("preferred_languages", preferredLanguages)

        return body.toRequestBody()
    }
}
