/*
 * Describes a user text message to be created, adding text, translation languages, a poll id and a
 * mention template to the shared base fields. copy builds a new instance field by field through
 * the public setters. As a result, list fields get fresh copies and the base setters merge and
 * de-duplicate again. Mentions are carried over as users or as ids after CollectionUtils.choose
 * picks between the current and the passed values.
 */
package app.params

import app.chat.sender.User
import app.emoji.AppleCriticalAlertOptions
import app.emoji.MentionType
import app.emoji.MessageMetaArray
import app.emoji.PushTriggerOption
import app.util.CollectionUtils
import com.google.gson.annotations.SerializedName

private const val PARAMS_KEY_MESSAGE = "message"
private const val PARAMS_KEY_TRANSLATION_TARGET_LANGUAGES = "translationTargetLanguages"
private const val PARAMS_KEY_POLL_ID = "pollId"
private const val PARAMS_KEY_MENTIONED_MESSAGE_TEMPLATE = "mentionedMessageTemplate"

/**
 * message is fixed at construction and defaults to an empty string; copy passes it to the new
 * instance's constructor.
 */
class UserMessageCreateParams(
    @SerializedName(PARAMS_KEY_MESSAGE)
    val message: String = ""
) : BaseMessageCreateParams() {

    @SerializedName(PARAMS_KEY_TRANSLATION_TARGET_LANGUAGES)
    var translationTargetLanguages: MutableList<String>? = null

    @SerializedName(PARAMS_KEY_POLL_ID)
    var pollId: Long? = null

    @SerializedName(PARAMS_KEY_MENTIONED_MESSAGE_TEMPLATE)
    var mentionedMessageTemplate: String? = null

    /**
     * Any argument left out keeps this object's value. When only users are stored, the
     * mentionedUserIds default is the ids derived from them, so both mention defaults are
     * non-null.
     */
    fun copy(
        message: String = this.message,
        translationTargetLanguages: List<String>? = this.translationTargetLanguages,
        pollId: Long? = this.pollId,
        mentionedMessageTemplate: String? = this.mentionedMessageTemplate,
        data: String? = this.data,
        customType: String? = this.customType,
        mentionType: MentionType = this.mentionType,
        mentionedUserIds: List<String>? = this.mentionedUserIds,
        mentionedUsers: List<User>? = this.mentionedUsers,
        pushNotificationDeliveryOption: PushTriggerOption? = this.pushNotificationDeliveryOption,
        metaArrays: List<MessageMetaArray>? = this.metaArrays,
        parentMessageId: Long = this.parentMessageId,
        replyToChannel: Boolean = this.replyToChannel,
        appleCriticalAlertOptions: AppleCriticalAlertOptions? = this.appleCriticalAlertOptions
    ): UserMessageCreateParams {
        val params = UserMessageCreateParams(message)
        // A new list is made so the copy and this object never share one mutable list.
        params.translationTargetLanguages = translationTargetLanguages?.toMutableList()
        params.pollId = pollId
        params.mentionedMessageTemplate = mentionedMessageTemplate
        params.data = data
        params.customType = customType
        params.mentionType = mentionType
        params.pushNotificationDeliveryOption = pushNotificationDeliveryOption
        // Goes through the metaArrays setter, so arrays that share a key are merged again in the
        // copy.
        params.metaArrays = metaArrays?.toMutableList()
        params.parentMessageId = parentMessageId
        params.replyToChannel = replyToChannel
        params.appleCriticalAlertOptions = appleCriticalAlertOptions
        // useFallbackApi and pushEnabled are not copy arguments, so they always come from this
        // object.
        params.useFallbackApi = this.useFallbackApi
        // Mentions are one stored value, so only one of users or ids can be carried over;
        // CollectionUtils.choose picks it from the current and passed values.
        val (users, userIds) = CollectionUtils.choose(
            this.mentionedUsers, mentionedUsers, this.mentionedUserIds, mentionedUserIds
        )
        if (users != null) {
            params.mentionedUsers = users.toMutableList()
        }
        // If choose returns both lists, this assignment replaces the users set just above, because
        // both setters write the same field.
        if (userIds != null) {
            params.mentionedUserIds = userIds.toMutableList()
        }
        params.pushEnabled = pushEnabled
        return params
    }

    override fun toString(): String {
        return "UserMessageCreateParams(message='$message', translationTargetLanguages=$translationTargetLanguages, pollId=$pollId, mentionedMessageTemplate=$mentionedMessageTemplate) " + super.toString()
    }
}
