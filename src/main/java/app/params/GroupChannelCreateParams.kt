/*
 * Holds the settings for creating a group channel as mutable properties that a caller fills in one
 * at a time. Cover, members and operators are each kept in a single Either field. The paired
 * public properties (URL or file, IDs or User objects) read and write that one field, so assigning
 * one side replaces the other. The list setters drop entries with empty IDs as they store them.
 * copy builds a fresh instance from arguments that default to the current values and routes each
 * pair through CollectionUtils.choose and the same setters, so the filtering runs again.
 */
package app.params

import app.chat.sender.User
import app.util.CollectionUtils
import app.util.Either
import java.io.File

class GroupChannelCreateParams {
    /**
     * Reads the left side of coverSource. The setter stores a URL as Either.Credentials, and
     * assigning null clears coverSource entirely, which also drops a cover image set earlier.
     */
    var coverUrl: String?
        get() = coverSource?.left
        set(coverUrl: String?) {
            coverSource = if (coverUrl == null) null else Either.Credentials(coverUrl)
        }

    /**
     * Shares coverSource with coverUrl: assigning a file replaces a stored URL, and assigning null
     * clears both.
     */
    var coverImage: File?
        get() = coverSource?.right
        set(coverImage: File?) {
            coverSource = if (coverImage == null) null else Either.EitherRight(coverImage)
        }

    /**
     * Never null: reads as an empty list when no member source is set. The setter always stores a
     * value, even an empty one, after dropping empty IDs, so listOf("a", "", "b") is stored as [a,
     * b] and replaces any users list.
     */
    var userIds: List<String>
        get() = userSource?.left ?: emptyList()
        set(value: List<String>) {
            userSource = Either.Credentials(value.filter { it.isNotEmpty() })
        }

    /**
     * Counterpart of userIds over the same userSource; users whose userId is empty are dropped,
     * and assigning replaces any stored IDs.
     */
    var users: List<User>
        get() = userSource?.right ?: emptyList()
        set(value: List<User>) {
            userSource = Either.EitherRight(value.filter { it.userId.isNotEmpty() })
        }

    /**
     * Unlike userIds this is nullable: null clears operatorSource, while a list that filters down
     * to nothing is still stored as an empty Credentials value.
     */
    var operatorUserIds: List<String>?
        get() = operatorSource?.left
        set(value: List<String>?) {
            operatorSource = value?.filter { it.isNotEmpty() }?.let { Either.Credentials(it) }
        }

    var operatorUsers: List<User>?
        get() = operatorSource?.right
        set(value: List<User>?) {
            operatorSource = value?.filter { it.userId.isNotEmpty() }?.let { Either.EitherRight(it) }
        }

    /**
     * Plain values with no filtering; each starts as null and copy carries it over as given.
     */
    var isSuper: Boolean? = null
    var isBroadcast: Boolean? = null
    var isExclusive: Boolean? = null
    var isPublic: Boolean? = null
    var isEphemeral: Boolean? = null
    var isDistinct: Boolean? = null
    var isDiscoverable: Boolean? = null
    var channelUrl: String? = null
    var name: String? = null
    var data: String? = null
    var customType: String? = null
    var accessCode: String? = null
    var strict: Boolean? = null
    var messageSurvivalSeconds: Int? = null

    /**
     * The setters are private, so these sources change only through the paired public properties
     * above.
     */
    internal var coverSource: Either<String, File>? = null
        private set
    internal var userSource: Either<List<String>, List<User>>? = null
        private set
    internal var operatorSource: Either<List<String>, List<User>>? = null
        private set

    /**
     * Every default reads this instance, so copy() with no arguments repeats the current values
     * and a caller names only what differs.
     */
    internal fun copy(
        coverUrl: String? = this.coverUrl,
        coverImage: File? = this.coverImage,
        userIds: List<String> = this.userIds,
        users: List<User> = this.users,
        operatorUserIds: List<String>? = this.operatorUserIds,
        operatorUsers: List<User>? = this.operatorUsers,
        isSuper: Boolean? = this.isSuper,
        isBroadcast: Boolean? = this.isBroadcast,
        isExclusive: Boolean? = this.isExclusive,
        isPublic: Boolean? = this.isPublic,
        isEphemeral: Boolean? = this.isEphemeral,
        isDistinct: Boolean? = this.isDistinct,
        isDiscoverable: Boolean? = this.isDiscoverable,
        channelUrl: String? = this.channelUrl,
        name: String? = this.name,
        data: String? = this.data,
        customType: String? = this.customType,
        accessCode: String? = this.accessCode,
        strict: Boolean? = this.strict,
        messageSurvivalSeconds: Int? = this.messageSurvivalSeconds
    ): GroupChannelCreateParams {
        val newParams = GroupChannelCreateParams()
        newParams.isSuper = isSuper
        newParams.isBroadcast = isBroadcast
        newParams.isExclusive = isExclusive
        newParams.isPublic = isPublic
        newParams.isEphemeral = isEphemeral
        newParams.isDistinct = isDistinct
        newParams.isDiscoverable = isDiscoverable
        newParams.channelUrl = channelUrl
        newParams.name = name
        newParams.data = data
        newParams.customType = customType
        newParams.accessCode = accessCode
        newParams.strict = strict
        newParams.messageSurvivalSeconds = messageSurvivalSeconds

        // choose gets the current and requested value for both sides, and each side it returns is
        // applied only when non-null. Both setters write coverSource, so if both come back
        // non-null, the URL, set second, replaces the image.
        CollectionUtils.choose(
            this.coverImage,
            coverImage,
            this.coverUrl,
            coverUrl
        ).also { (image, url) ->
            image?.let { newParams.coverImage = it }
            url?.let { newParams.coverUrl = it }
        }

        // takeIf turns empty lists into null, so an empty member list counts as absent here. If
        // nothing is applied, newParams keeps no userSource and both getters read as empty.
        CollectionUtils.choose(
            this.users.takeIf { it.isNotEmpty() },
            users.takeIf { it.isNotEmpty() },
            this.userIds.takeIf { it.isNotEmpty() },
            userIds.takeIf { it.isNotEmpty() }
        ).also { (users, userIds) ->
            users?.let { newParams.users = it.toList() }
            userIds?.let { newParams.userIds = it.toList() }
        }

        // Operator lists are not turned into null when empty, unlike the member lists above.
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
        // Reports the paired values through their getters rather than the internal Either fields.
        return "GroupChannelCreateParams(coverUrl=$coverUrl, coverImage=$coverImage, userIds=$userIds, users=$users, operatorUserIds=$operatorUserIds, operatorUsers=$operatorUsers, isSuper=$isSuper, isBroadcast=$isBroadcast, isExclusive=$isExclusive, isPublic=$isPublic, isEphemeral=$isEphemeral, isDistinct=$isDistinct, isDiscoverable=$isDiscoverable, channelUrl=$channelUrl, name=$name, data=$data, customType=$customType, accessCode=$accessCode, strict=$strict, messageSurvivalSeconds=$messageSurvivalSeconds)"
    }
}
