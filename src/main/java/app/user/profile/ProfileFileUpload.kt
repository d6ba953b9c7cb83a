/*
 * Sends a profile file and optional nickname as multipart; the URL is fixed at construction and
 * the body is rebuilt on every read.
 */
package app.user.profile

import api.request.body.ApiEndpoint
import app.chat.sender.User
import app.error.ChatException
import okhttp3.RequestBody
import d.m.a.v.w.inbound.ApiRequest4
import app.util.MultipartBodyBuilder
import app.util.putNonEmptyString
import app.util.urlEncode
import java.io.File

/**
 * File-upload variant for updating a user profile image.
 */
class ProfileFileUpload(
    private val nickname: String?,
    private val profileFile: File,
    override val user: User?,
) : ApiRequest4 {

    /**
     * A null user or userId skips urlEncode and passes null to format.
     */
    override val url: String = java.lang.String.format(
        ApiEndpoint.USERS_USERID.publicUrl(),
        user?.userId?.let(::urlEncode),
    )

    /**
     * Declares ChatException on the getter, so Java callers must handle it when the multipart body
     * is built.
     */
    @get:Throws(ChatException::class)
    override val body: RequestBody get() {
        val otherParams = HashMap<String, String>()

        otherParams.putNonEmptyString("nickname", nickname)

        // Set file data.
        return MultipartBodyBuilder.build(profileFile, otherParams, "profile_file")
    }
}
