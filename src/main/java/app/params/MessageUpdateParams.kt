package app.params

import app.chat.sender.User
import app.emoji.MentionType
import app.util.JsonArrayHelper
import com.google.gson.annotations.SerializedName

sealed class MessageUpdateParams {

    /**
     * The data field of a [BaseMessage].
     */
    @SerializedName("data")
    var data: String? = null

    /**
     * The custom type field of a [BaseMessage].
     */
    @SerializedName("customType")
    var customType: String? = null

    /**
     * Mention type value of mentioned users. Default is [MentionType.USERS].
     */
    @SerializedName("mentionType")
    var mentionType: MentionType = MentionType.USERS

    /**
     * The IDs of the users who are mentioned in this message.
     */
    @SerializedName("mentionedUserIds")
    var mentionedUserIds: List<String>? = null
        get() = field?.toList() // Return the cloned one
        set(value) {
            // Null entries are dropped and ids are sanitized by their own value before being
            // stored.
            field = value?.filterNotNull()?.let { JsonArrayHelper.sanitizeBy(it) { id -> id } }?.toMutableList()
        }

    /**
     * The users who are mentioned in this message.
     * Setting a non-null value also updates [mentionedUserIds].
     */
    var mentionedUsers: List<User>? = null
        set(value) {
            // Users are sanitized keyed by userId, and a non-null list then overwrites
            // mentionedUserIds with those ids. Setting null leaves mentionedUserIds as it was.
            field = value?.filterNotNull()?.let { JsonArrayHelper.sanitizeBy(it) { user -> user.userId } }?.toMutableList()
            field?.let { users ->
                mentionedUserIds = users.map { user ->
                    user.userId
                }
            }
        }

    override fun toString(): String {
        return "BaseMessageUpdateParams(" +
                "data=$data, customType=$customType, " +
                "mentionType=$mentionType, mentionedUserIds=$mentionedUserIds, " +
                "mentionedUsers=$mentionedUsers" +
                ")"
    }
}
