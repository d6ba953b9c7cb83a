/*
 * Collects optional changes for an open channel. The cover is kept as either a URL or a File, and
 * the operators as either user IDs or User objects. Each pair shares one Either field, so setting
 * one side replaces the other. copy builds a fresh instance from this one's values, with any
 * argument passed taking the place of the current value.
 */
package app.params

import app.chat.sender.User
import app.util.CollectionUtils
import app.util.Either
import java.io.File

class OpenChannelUpdateParams {

    /**
     * Null when nothing was set or when the last cover setter received null.
     */
    private var cover: Either<String, File>? = null

    var name: String? = null

    var data: String? = null

    var customType: String? = null

    /**
     * Written only through the two operator setters, which drop empty entries.
     */
    internal var operators: Either<List<String>, List<User>>? = null
        private set

    fun copy(
        coverUrl: String? = this.getCoverUrl(),
        coverImage: File? = this.getCoverImage(),
        name: String? = this.name,
        data: String? = this.data,
        customType: String? = this.customType,
        operatorUserIds: List<String>? = this.getOperatorUserIds(),
        operatorUsers: List<User>? = this.getOperatorUsers()
    ): OpenChannelUpdateParams {
        val newParam = OpenChannelUpdateParams()

        newParam.name = name
        newParam.data = data
        newParam.customType = customType
        // Which of cover file or URL survives is decided by CollectionUtils.choose from
        // both old and new values, since only one can be kept.
        val coverPair = CollectionUtils.choose(
            this.getCoverImage(),
            coverImage,
            this.getCoverUrl(),
            coverUrl,
        )
        // The image is set before the URL, so if choose returns both, the URL overwrites the image
        // in the shared cover field.
        coverPair.first?.let { newParam.setCoverImage(it) }
        coverPair.second?.let { newParam.setCoverUrl(it) }
        val operatorPair = CollectionUtils.choose(
            this.getOperatorUsers(),
            operatorUsers,
            this.getOperatorUserIds(),
            operatorUserIds
        )
        // toList gives the new instance its own lists. The setters filter empty entries again, and
        // if both are present the ID list, set last, wins.
        operatorPair.first?.let { newParam.setOperatorUsers(it.toList()) }
        operatorPair.second?.let { newParam.setOperatorUserIds(it.toList()) }
        return newParam
    }

    override fun toString(): String {
        return "OpenChannelUpdateParams(coverUrl=${getCoverUrl()}, coverImage=${getCoverImage()}, name=$name, data=$data, customType=$customType, operatorUserIds=${getOperatorUserIds()}, operatorUsers=${getOperatorUsers()})"
    }

    fun getCover(): Either<String, File>? {
        return cover
    }

    fun getCoverImage(): File? {
        return cover?.right
    }

    /**
     * Passing null clears the cover, even if a URL was held.
     */
    fun setCoverImage(value: File?) {
        cover = value?.let { Either.EitherRight(it) }
    }

    fun getCoverUrl(): String? {
        return cover?.left
    }

    fun setCoverUrl(value: String?) {
        cover = value?.let { Either.Credentials(it) }
    }

    fun getOperators(): Either<List<String>, List<User>>? {
        return operators
    }

    fun getOperatorUserIds(): List<String>? {
        return operators?.left
    }

    fun setOperatorUserIds(value: List<String>?) {
        // Empty IDs are dropped, so ["a", ""] becomes ["a"]. A list of only empty IDs stores an
        // empty list, not null.
        operators = value?.let { Either.Credentials(it.filter { id -> id.isNotEmpty() }) }
    }

    fun getOperatorUsers(): List<User>? {
        return operators?.right
    }

    fun setOperatorUsers(value: List<User>?) {
        // Users whose userId is empty are filtered out, and the result replaces any stored ID
        // list.
        operators = value?.let { Either.EitherRight(it.filter { user -> user.userId.isNotEmpty() }) }
    }
}
