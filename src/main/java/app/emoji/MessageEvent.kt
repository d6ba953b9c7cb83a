package app.emoji

import app.util.getAsOrNull
import com.google.gson.JsonObject

/**
 * A reaction added to or removed from a message: who reacted, with which key, and when.
 */
class MessageEvent(json: JsonObject) {
    /**
     * msg_id is tried before message_id; with neither, messageId is 0.
     */
    val messageId: Long = json.getAsOrNull<Long>("msg_id") ?: json.getAsOrNull<Long>("message_id") ?: 0L
    val userId: String = json.getAsOrNull<String>("user_id") ?: ""
    val action: MetaArrayAction = MetaArrayAction.fromValue(json.getAsOrNull<String>("operation"))
    val updatedAt: Long = json.getAsOrNull<Long>("updated_at") ?: 0L
    /**
     * A missing reaction leaves the key empty rather than null.
     */
    private val key: String = json.getAsOrNull<String>("reaction") ?: ""

    /** The reaction key, such as an emoji key. */
    fun getKey(): String = key

    override fun toString(): String =
        "MessageEvent(messageId=$messageId, key='$key', userId='$userId', action=$action, updatedAt=$updatedAt)"
}
