/*
 * Base for scheduled message parameters that Gson maps to and from JSON by the serialized names.
 * Most properties have private setters, so the shown code exposes them read-only. Mentions are
 * held as an Either of a User list or an ID list, and mentionedUserIds reads only the ID side.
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

abstract class ScheduledBaseMessageCreateParams {
    @SerializedName("scheduledAt")
    private var scheduledAt: Long = 0

    @SerializedName("data")
    var data: String? = null
        private set

    @SerializedName("customType")
    var customType: String? = null
        private set

    @SerializedName("mentionType")
    var mentionType: MentionType? = null
        private set

    /**
     * ListPairAdapter converts the Either to and from JSON. The alternate name also lets the key
     * mentionedUserIds fill this field when reading.
     */
    @JsonAdapter(ListPairAdapter::class)
    @SerializedName(value = "mentionedUsers", alternate = ["mentionedUserIds"])
    private var mentionedUsers: Either<List<User?>, List<String?>>? = null

    /**
     * Reads return a fresh copy via toList, so callers cannot change the stored list.
     */
    @SerializedName("metaArrays")
    var metaArrays: List<MessageMetaArray?>? = null
        private set
        get() = field?.toList()

    @SerializedName("appleCriticalAlertOptions")
    var appleCriticalAlertOptions: AppleCriticalAlertOptions? = null
        private set

    @SerializedName("pushNotificationDeliveryOption")
    private var pushNotificationDeliveryOption: PushTriggerOption? = null

    /**
     * Null when the mentions are unset or hold the User list side.
     */
    val mentionedUserIds: List<String?>?
        get() = (mentionedUsers as? Either.EitherRight<List<User?>, List<String?>>)?.value

    /**
     * Includes the private scheduledAt and pushNotificationDeliveryOption, which have no getters.
     */
    override fun toString(): String {
        return "ScheduledBaseMessageCreateParams(" +
                "scheduledAt=$scheduledAt, " +
                "data=$data, " +
                "customType=$customType, " +
                "mentionType=$mentionType, " +
                "mentionedUserIds=$mentionedUserIds, " +
                "metaArrays=$metaArrays, " +
                "appleCriticalAlertOptions=$appleCriticalAlertOptions, " +
                "pushNotificationDeliveryOption=$pushNotificationDeliveryOption" +
                ")"
    }
}
