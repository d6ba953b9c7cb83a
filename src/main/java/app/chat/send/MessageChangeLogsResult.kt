/*
 * Turns one change-log response object into updated messages, deleted message ids, a continuation
 * token and a has-more flag, all filled in once by the initializer. A missing "next" or
 * "has_more", or a deleted entry without "message_id", throws MalformedDataException, while a
 * missing "updated" or "deleted" array counts as empty. Each updated entry is built by
 * BaseMessage.createMessage with the channel's url and type. One MaxTimestampTracker is fed
 * message times and deletion times, and what it holds at the end becomes latestUpdatedTs.
 */
package app.chat.send

import app.channel.BaseChannel
import app.chat.core.AppSession
import app.emoji.BaseMessage
import app.error.MalformedDataException
import app.log.Logger
import app.util.MaxTimestampTracker
import app.util.getAsOrNull
import app.util.missingKeyMessage
import com.google.gson.JsonArray
import com.google.gson.JsonNull
import com.google.gson.JsonObject

class MessageChangeLogsResult internal constructor(
    val context: AppSession,
    channel: BaseChannel,
    private val response: JsonObject,

) {
    /**
     * Holds only entries for which createMessage returned non-null, so it can be shorter than the
     * "updated" array.
     */
    val messages: MutableList<BaseMessage> = ArrayList()

    val deletedMessageIds: MutableList<Long> = ArrayList()

    val token: String
    val hasMore: Boolean
    val latestUpdatedTs: Long
    /**
     * The text includes the whole raw response, so it can be long.
     */
    override fun toString(): String {
        return "MessageChangeLogsResult{" +
                "response=" + response +
                ", updatedMessages=" + messages +
                ", deletedMessageIds=" + deletedMessageIds +
                ", token='" + token + '\'' +
                ", hasMore=" + hasMore +
                ", latestUpdatedTs=" + latestUpdatedTs +
                '}'
    }

    init {
        token = response.getAsOrNull<String>("next")
            ?: throw MalformedDataException(
                missingKeyMessage(
                    String::class.java.simpleName,
                    "next",
                    response
                )
            )

        hasMore = response.getAsOrNull<Boolean>("has_more")
            ?: throw MalformedDataException(
                missingKeyMessage(
                    Boolean::class.java.simpleName,
                    "has_more",
                    response
                )
            )

        // Seeded with 0L and shared by the update loop and the deletion loop below.
        val maxTs = MaxTimestampTracker(0L)

        val updatedArray: JsonArray? = response.getAsOrNull<JsonArray>("updated")
        // Entries that are not JSON objects are skipped; anything but JSON null is logged
        val updatedMessages = updatedArray
            ?.mapNotNull {
                try {
                    it.asJsonObject
                } catch (e: Exception) {
                    if (it !is JsonNull) {
                        Logger.error("Json parse expected : " + JsonObject::class.java.simpleName + ", actual: " + it)
                    }
                    null
                }
            }
            ?: emptyList()

        for (updatedMessageJson in updatedMessages) {
            val updatedMessage = BaseMessage.createMessage(
                context,
                updatedMessageJson,
                channel.url,
                channel.channelType
            )
            if (updatedMessage != null) {
                messages.add(updatedMessage)
            }
        }
        // Each message feeds the later of its two times; for example, createdAt 100 and updatedAt
        // 250 feeds 250.
        for (message in messages) {
            maxTs.update(
                maxOf(
                    message.createdAt,
                    message.updatedAt
                )
            )
        }


        val deletedArray: JsonArray? = response.getAsOrNull<JsonArray>("deleted")
        val deletedMessages = deletedArray
            ?.mapNotNull {
                try {
                    it.asJsonObject
                } catch (e: Exception) {
                    if (it !is JsonNull) {
                        Logger.error("Json parse expected : " + JsonObject::class.java.simpleName + ", actual: " + it)
                    }
                    null
                }
            }
          ?: emptyList()

        for (json in deletedMessages) {
            // An entry without deleted_at adds no time, but its message_id below is still
            // required.
            json.getAsOrNull<Long>("deleted_at")?.let { maxTs.update(it) }
            val id = json.getAsOrNull<Long>("message_id")
                ?: throw MalformedDataException(
                    missingKeyMessage(
                        Long::class.java.simpleName,
                        "message_id",
                        json
                    )
                )
            deletedMessageIds.add(id)
        }

        // Read only after both loops, so the value reflects updates and deletions alike.
        latestUpdatedTs = maxTs.get()
    }
}
