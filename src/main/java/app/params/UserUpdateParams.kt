/*
 * Collects changes to a user's nickname and profile image, where the image is a URL or a file held
 * in one Either field. The two image properties are views of that field, so setting one replaces
 * the other. copy builds a new instance and uses CollectionUtils.choose to decide which image form
 * to keep.
 */
package app.params

import app.util.CollectionUtils
import app.util.Either
import java.io.File

class UserUpdateParams {

    /**
     * The left side holds the URL and the right side holds the file.
     */
    internal var profileImage: Either<String, File>? = null
        private set

    var nickname: String? = null

    /**
     * Setting null clears the image even if a URL was stored, and setting a file drops any stored
     * URL.
     */
    var profileImageFile: File?
        get() = profileImage?.right
        set(value) { profileImage = if (value != null) Either.EitherRight(value) else null }

    var profileImageUrl: String?
        get() = profileImage?.left
        set(value) { profileImage = if (value != null) Either.Credentials(value) else null }

    fun copy(
        nickname: String? = this.nickname,
        profileImageUrl: String? = this.profileImageUrl,
        profileImageFile: File? = this.profileImageFile
    ): UserUpdateParams {
        val params = UserUpdateParams()
        params.nickname = nickname
        // Only one of file or URL can survive the copy; CollectionUtils.choose picks which.
        val (file, url) = CollectionUtils.choose(
            this.profileImageFile, profileImageFile, this.profileImageUrl, profileImageUrl
        )
        if (file != null) {
            params.profileImageFile = file
        }
        // When choose returns both, the URL is set last and replaces the file.
        if (url != null) {
            params.profileImageUrl = url
        }
        return params
    }

    override fun toString(): String {
        return "UserUpdateParams(nickname=$nickname, profileImageUrl=$profileImageUrl, profileImageFile=$profileImageFile)"
    }
}
