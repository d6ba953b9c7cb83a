/*
 * Holds the reply summary of a thread's root message, read from JSON with missing numbers as zero
 * and missing users as an empty list. The fields change only through applyUpdate, which replaces
 * all four at once under the instance lock.
 */
package app.emoji

import app.chat.core.AppSession
import app.chat.sender.User
import app.util.getAsOrNull
import com.google.gson.JsonArray
import com.google.gson.JsonObject

/**
 * The replies to a root message: how many, when the last came, and the users who replied most.
 */
class ThreadInfo internal constructor(context: AppSession, json: JsonObject) {
    var replyCount: Int = json.getAsOrNull<Int>("reply_count") ?: 0
        private set
    var lastRepliedAt: Long = json.getAsOrNull<Long>("last_replied_at") ?: 0L
        private set
    var updatedAt: Long = json.getAsOrNull<Long>("updated_at") ?: 0L
        private set
    /**
     * Entries that are not JSON objects are dropped before each is turned into a User.
     */
    var mostRepliedUsers: List<User> = json.getAsOrNull<JsonArray>("most_replies")
        ?.mapNotNull { it.getAsOrNull<JsonObject>() }?.map { User(context, it) } ?: emptyList()
        private set

    /** Takes [other]'s values unless they are older than these; true when taken. */
    @Synchronized
    fun applyUpdate(other: ThreadInfo): Boolean {
        // An equal time still counts as newer. With updatedAt 100, another ThreadInfo at 100 is
        // taken, but one at 99 is refused and every field stays as it was.
        if (other.updatedAt < updatedAt) return false
        replyCount = other.replyCount
        lastRepliedAt = other.lastRepliedAt
        updatedAt = other.updatedAt
        mostRepliedUsers = other.mostRepliedUsers
        return true
    }

    /**
     * Writes under the same keys the constructor reads.
     */
    fun toJson(): JsonObject = JsonObject().apply {
        addProperty("reply_count", replyCount)
        addProperty("last_replied_at", lastRepliedAt)
        addProperty("updated_at", updatedAt)
        add("most_replies", JsonArray().also { array -> mostRepliedUsers.forEach { array.add(it.toJson()) } })
    }

    override fun toString(): String =
        "ThreadInfo(replyCount=$replyCount, lastRepliedAt=$lastRepliedAt, updatedAt=$updatedAt, mostRepliedUsers=$mostRepliedUsers)"
}
