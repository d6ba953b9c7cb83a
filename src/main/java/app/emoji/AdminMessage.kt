package app.emoji

import app.chat.core.AppSession
import app.chat.sender.Sender
import app.channel.MessageTypeFilter
import app.params.BaseMessageCreateParams
import com.google.gson.JsonObject

/**
 * Admin messages have no sender, request ID, retry or send state; the overrides below return fixed
 * values and ignore setters so they always read as delivered.
 */
internal class AdminMessage(context: AppSession, obj: JsonObject) : BaseMessage(context, obj) {
    override fun getRequestId(): String? {
        return ""
    }

    override fun setRetryCount(retryCount: Int) {
        // Ignore
    }

    override fun getSender(): Sender? {
        return null
    }

    override fun getExtraInfo(): BaseMessageCreateParams? {
        return null
    }

    override fun getIsMuted(): Boolean {
        return false
    }

    override fun getStatus(): SendingStatus {
        return SendingStatus.SUCCEEDED
    }

    override fun setStatus(status: SendingStatus) {
        // Ignore
    }

    override fun getErrorCode(): Int {
        return -1
    }

    /**
     * The type is written after the base fields, so it replaces any "type" the base JSON already
     * holds with the admin value.
     */
    override fun toJson(): JsonObject {
        val message = super.toJson()
        message.addProperty("type", MessageTypeFilter.ADMIN.value)
        return message
    }

    override fun toString(): String {
        return """
            ${super.toString()}
            AdminMessage{}
        """.trimIndent()
    }
}
