/*
 * Models a message with no sender: each sender-side property returns a fixed value and ignores
 * assignments. Serialization reuses the base JSON and tags it with the admin type.
 */
package app.emoji

import app.chat.core.AppSession
import app.chat.sender.Sender
import app.channel.MessageTypeFilter
import app.params.BaseMessageCreateParams
import com.google.gson.JsonObject

internal class AdminMessage(context: AppSession, obj: JsonObject) : BaseMessage(context, obj) {
    override val requestId: String
        get() = ""

    override var sender: Sender?
        get() = null
        set(_) {
            // Ignore
        }

    override val messageCreateParams: BaseMessageCreateParams?
        get() = null

    /**
     * Writes are dropped, so the status reads SUCCEEDED even after a caller assigns another value.
     */
    override var sendingStatus: SendingStatus
        get() = SendingStatus.SUCCEEDED
        set(_) {
            // Ignore
        }

    override var errorCode: Int
        get() = -1
        set(_) {
            // Ignore
        }

    override fun toJson(): JsonObject {
        val message = super.toJson()
        // This runs after super.toJson(), so this value replaces any "type" property the base
        // wrote.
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
