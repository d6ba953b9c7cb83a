package app.emoji

import app.util.getAsOrNull
import com.google.gson.JsonObject

/**
 * What a message did on arrival: whether it raised unread and mention counts, became the last
 * message, and how its push notification was sent.
 */
class MessageEvents(json: JsonObject) {
    /**
     * All three flags default to true when absent, so only an explicit false turns an effect off.
     */
    val updateUnreadCount: Boolean = json.getAsOrNull<Boolean>("update_unread_count") ?: true
    val updateMentionCount: Boolean = json.getAsOrNull<Boolean>("update_mention_count") ?: true
    val updateLastMessage: Boolean = json.getAsOrNull<Boolean>("update_last_message") ?: true
    val sendPushNotification: String = json.getAsOrNull<String>("send_push_notification") ?: "receivers"

    /**
     * Writes every field, so defaults for absent input keys come back as explicit values.
     */
    fun toJson(): JsonObject = JsonObject().apply {
        addProperty("update_unread_count", updateUnreadCount)
        addProperty("update_mention_count", updateMentionCount)
        addProperty("update_last_message", updateLastMessage)
        addProperty("send_push_notification", sendPushNotification)
    }

    override fun toString(): String =
        "MessageEvents(updateUnreadCount=$updateUnreadCount, updateMentionCount=$updateMentionCount, " +
            "updateLastMessage=$updateLastMessage, sendPushNotification='$sendPushNotification')"
}
