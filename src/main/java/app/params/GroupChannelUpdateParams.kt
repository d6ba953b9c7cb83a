/*
 * Holds the settings for updating a group channel: a smaller set than the create settings, without
 * member lists or flags such as isSuper. Cover and operators each live in one Either field that
 * the paired public properties read and write, so assigning one side replaces the other and
 * assigning null clears both. copy builds a new instance from arguments that default to the
 * current values. It passes the cover and operator pairs through CollectionUtils.choose and the
 * public setters.
 */
package app.params

import app.chat.sender.User
import app.util.CollectionUtils
import app.util.Either
import java.io.File

class GroupChannelUpdateParams {
    var coverUrl: String?
        get() = coverSource?.left
        set(coverUrl: String?) {
            // Assigning null sets coverSource to null, which also drops a cover image.
            coverSource = coverUrl?.let { Either.Credentials(it) }
        }

    var coverImage: File?
        get() = coverSource?.right
        set(coverImage: File?) {
            coverSource = coverImage?.let { Either.EitherRight(it) }
        }

    var operatorUserIds: List<String>?
        get() = operatorSource?.left
        set(value: List<String>?) {
            // Empty IDs are removed; a list that filters down to nothing is still stored, while
            // null clears operatorSource.
            operatorSource = value?.filter { it.isNotEmpty() }?.let { Either.Credentials(it) }
        }

    var operatorUsers: List<User>?
        get() = operatorSource?.right
        set(value: List<User>?) {
            operatorSource = value?.filter { it.userId.isNotEmpty() }?.let { Either.EitherRight(it) }
        }

    /**
     * Plain values, null until set, which copy passes over directly.
     */
    var isPublic: Boolean? = null
    var isDistinct: Boolean? = null
    var isDiscoverable: Boolean? = null
    var name: String? = null
    var data: String? = null
    var customType: String? = null
    var accessCode: String? = null
    var messageSurvivalSeconds: Int? = null

    /**
     * Written only through the public properties, because the setters are private.
     */
    internal var coverSource: Either<String, File>? = null
        private set
    internal var operatorSource: Either<List<String>, List<User>>? = null
        private set

    /**
     * Defaults read this instance, so a caller passes only the values that change.
     */
    internal fun copy(
        coverUrl: String? = this.coverUrl,
        coverImage: File? = this.coverImage,
        operatorUserIds: List<String>? = this.operatorUserIds,
        operatorUsers: List<User>? = this.operatorUsers,
        isPublic: Boolean? = this.isPublic,
        isDistinct: Boolean? = this.isDistinct,
        isDiscoverable: Boolean? = this.isDiscoverable,
        name: String? = this.name,
        data: String? = this.data,
        customType: String? = this.customType,
        accessCode: String? = this.accessCode,
        messageSurvivalSeconds: Int? = this.messageSurvivalSeconds
    ): GroupChannelUpdateParams {
        val newParams = GroupChannelUpdateParams()
        newParams.isPublic = isPublic
        newParams.isDistinct = isDistinct
        newParams.isDiscoverable = isDiscoverable
        newParams.name = name
        newParams.data = data
        newParams.customType = customType
        newParams.accessCode = accessCode
        newParams.messageSurvivalSeconds = messageSurvivalSeconds

        // Each side returned by choose is applied only when non-null. Both setters write
        // coverSource, so when both come back the URL, applied second, is what remains.
        CollectionUtils.choose(
            this.coverImage,
            coverImage,
            this.coverUrl,
            coverUrl
        ).also { (image, url) ->
            image?.let { newParams.coverImage = it }
            url?.let { newParams.coverUrl = it }
        }

        // Same pattern for operators; the setters filter out entries with empty IDs again.
        CollectionUtils.choose(
            this.operatorUsers,
            operatorUsers,
            this.operatorUserIds,
            operatorUserIds
        ).also { (operatorUsers, operatorUserIds) ->
            operatorUsers?.let { newParams.operatorUsers = it.toList() }
            operatorUserIds?.let { newParams.operatorUserIds = it.toList() }
        }

        return newParams
    }

    override fun toString(): String {
        return "GroupChannelUpdateParams(coverUrl=$coverUrl, coverImage=$coverImage, operatorUserIds=$operatorUserIds, operatorUsers=$operatorUsers, isPublic=$isPublic, isDistinct=$isDistinct, isDiscoverable=$isDiscoverable, name=$name, data=$data, customType=$customType, accessCode=$accessCode, messageSurvivalSeconds=$messageSurvivalSeconds)"
    }
}
