/*
 * Describes an edit to a user message: new text, a poll id and a mention template, on top of the
 * fields from MessageUpdateParams. copy makes a new instance from the given or current values and
 * settles mentions through CollectionUtils.choose, in the same way as the create params.
 */
package app.params

import app.chat.sender.User
import app.emoji.MentionType
import app.util.CollectionUtils
import com.google.gson.annotations.SerializedName

private const val PARAMS_KEY_MESSAGE = "message"
private const val PARAMS_KEY_POLL_ID = "pollId"
private const val PARAMS_KEY_MENTIONED_MESSAGE_TEMPLATE = "mentionedMessageTemplate"

/**
 * message defaults to null here, unlike the empty default on the create params.
 */
class UserMessageUpdateParams(
    @SerializedName(PARAMS_KEY_MESSAGE)
    val message: String? = null
) : MessageUpdateParams() {

    @SerializedName(PARAMS_KEY_POLL_ID)
    var pollId: Long? = null

    @SerializedName(PARAMS_KEY_MENTIONED_MESSAGE_TEMPLATE)
    var mentionedMessageTemplate: String? = null

    /**
     * Only these eight values are carried over. Any other state on this object is left at the new
     * instance's defaults.
     */
    fun copy(
        message: String? = this.message,
        pollId: Long? = this.pollId,
        mentionedMessageTemplate: String? = this.mentionedMessageTemplate,
        data: String? = this.data,
        customType: String? = this.customType,
        mentionType: MentionType = this.mentionType,
        mentionedUserIds: List<String>? = this.mentionedUserIds,
        mentionedUsers: List<User>? = this.mentionedUsers
    ): UserMessageUpdateParams {
        val params = UserMessageUpdateParams(message)
        params.pollId = pollId
        params.mentionedMessageTemplate = mentionedMessageTemplate
        params.data = data
        params.customType = customType
        params.mentionType = mentionType
        // Mentions are one stored value; choose decides whether users or ids are kept.
        val (users, userIds) = CollectionUtils.choose(
            this.mentionedUsers, mentionedUsers, this.mentionedUserIds, mentionedUserIds
        )
        if (users != null) {
            params.mentionedUsers = users.toMutableList()
        }
        // Both branches can run when choose returns both lists; ids are set last, in the same
        // order as the create copy.
        if (userIds != null) {
            params.mentionedUserIds = userIds.toMutableList()
        }
        return params
    }

    override fun toString(): String {
        return "UserMessageUpdateParams(message=$message, pollId=$pollId, mentionedMessageTemplate=$mentionedMessageTemplate) " + super.toString()
    }

    companion object
}
