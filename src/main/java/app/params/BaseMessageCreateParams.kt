/*
 * Holds the fields shared by message-creation requests and gives each one its JSON name for Gson,
 * while the two transient flags stay out of the JSON. Mentions live in one Either field, so
 * mentionedUsers and mentionedUserIds are two views of it. Setting either view replaces the other,
 * and reading ids falls back to the ids of any stored users. Meta arrays go through a setter that
 * merges entries by key, and the getter hands out a new copy of the list.
 */
package app.params

import app.cache.json.ListPairAdapter
import app.chat.sender.User
import app.emoji.AppleCriticalAlertOptions
import app.emoji.MentionType
import app.emoji.MessageMetaArray
import app.emoji.PushTriggerOption
import app.util.Either
import com.google.gson.annotations.JsonAdapter
import com.google.gson.annotations.SerializedName

internal const val PARAMS_KEY_DATA = "data"
internal const val PARAMS_KEY_CUSTOM_TYPE = "customType"
internal const val PARAMS_KEY_MENTIONED_USERS = "mentionedUsers"
internal const val PARAMS_KEY_MENTIONED_USER_IDS = "mentionedUserIds"
internal const val PARAMS_KEY_MENTION_TYPE = "mentionType"
internal const val PARAMS_KEY_META_ARRAYS = "metaArrays"
internal const val PARAMS_KEY_PARENT_MESSAGE_ID = "parentMessageId"
internal const val PARAMS_KEY_PUSH_NOTIFICATION_DELIVERY_OPTION = "pushNotificationDeliveryOption"
internal const val PARAMS_KEY_APPLE_CRITICAL_ALERT_OPTIONS = "appleCriticalAlertOptions"
internal const val PARAMS_KEY_REPLY_TO_CHANNEL = "replyToChannel"

sealed class BaseMessageCreateParams {

    @SerializedName(PARAMS_KEY_DATA)
    var data: String? = null

    @SerializedName(PARAMS_KEY_CUSTOM_TYPE)
    var customType: String? = null

    /**
     * Written under mentionedUsers, and when Gson reads JSON it also accepts a mentionedUserIds
     * key; ListPairAdapter converts the Either in both directions.
     */
    @JsonAdapter(value = ListPairAdapter::class)
    @SerializedName(
        value = PARAMS_KEY_MENTIONED_USERS,
        alternate = [PARAMS_KEY_MENTIONED_USER_IDS]
    )
    private var mentionedUsersSource: Either<List<User>, List<String>>? = null

    @SerializedName(PARAMS_KEY_MENTION_TYPE)
    var mentionType: MentionType = MentionType.USERS

    @SerializedName(PARAMS_KEY_PUSH_NOTIFICATION_DELIVERY_OPTION)
    var pushNotificationDeliveryOption: PushTriggerOption? = null

    @SerializedName(PARAMS_KEY_META_ARRAYS)
    internal var rawMetaArrays: List<MessageMetaArray>? = null
        private set
    /**
     * Example: arrays k=[1], j=[3], k=[2] are stored as k=[1,2], j=[3], and keys keep the order
     * they first appear in. The values are added into the first array object itself, not into a
     * copy of it. Null clears the field, and an empty list stays empty.
     */
    var metaArrays: List<MessageMetaArray>?
        get() = rawMetaArrays?.toMutableList()
        set(value) {
            // Arrays sharing a key are merged into the first one with that key.
            rawMetaArrays = value?.groupBy { it.key }?.values?.map { sameKey ->
                sameKey.reduce { merged, metaArray -> merged.also { it.addAll(metaArray.getValues()) } }
            }?.toList()
        }

    @SerializedName(PARAMS_KEY_PARENT_MESSAGE_ID)
    var parentMessageId: Long = 0L

    @SerializedName(PARAMS_KEY_APPLE_CRITICAL_ALERT_OPTIONS)
    var appleCriticalAlertOptions: AppleCriticalAlertOptions? = null

    @SerializedName(PARAMS_KEY_REPLY_TO_CHANNEL)
    var replyToChannel: Boolean = false

    /**
     * With Gson's default settings transient fields are skipped, so this flag never reaches the
     * JSON body.
     */
    @Transient
    var pushEnabled: Boolean = true

    /** Whether a send that fails on the socket is tried again through the REST API. */
    @Transient
    var useFallbackApi: Boolean = false

    /**
     * Returns null while ids, not users, are stored.
     */
    var mentionedUsers: List<User>?
        get() { return mentionedUsersSource?.left }
        set(value) {
            // Null users are dropped and users repeating a userId are removed, keeping the first.
            // For example, [a, null, a2] where a2 has a's userId stores [a]. Setting null clears
            // all mentions, including stored ids.
            mentionedUsersSource = value?.filterNotNull()
                ?.distinctBy(UserIdMapper)
                ?.toMutableList()
                ?.let { Either.Credentials(it) }
        }

    var mentionedUserIds: List<String>?
        get() {
            // When users are stored, the ids are derived from them, so this is non-null even
            // though only users were set.
            return mentionedUsersSource?.right
                ?: mentionedUsers?.map { it.userId }
        }
        set(value) {
            // Cleaned the same way as users: ["u1", null, "u1", "u2"] stores ["u1", "u2"] and
            // drops any stored users.
            mentionedUsersSource = value?.filterNotNull()
                ?.distinctBy(StringIdentityMapper)
                ?.toMutableList()
                ?.let { Either.EitherRight(it) }
        }

    /**
     * Shows mentions only as ids and leaves out pushEnabled and useFallbackApi.
     */
    override fun toString(): String {
        return "BaseMessageCreateParams(data=$data, customType=$customType, mentionType=$mentionType, mentionedUserIds=$mentionedUserIds, pushNotificationDeliveryOption=$pushNotificationDeliveryOption, metaArrays=$metaArrays, parentMessageId=$parentMessageId, appleCriticalAlertOptions=$appleCriticalAlertOptions, replyToChannel=$replyToChannel)"
    }
}
