package app.emoji

import app.util.getAsOrNull
import com.google.gson.JsonArray
import com.google.gson.JsonObject

/**
 * One reaction key on a message with the users who reacted with it. Each user's change carries a
 * time, so an event older than the user's last change is ignored.
 */
class Reaction private constructor(val key: String, var updatedAt: Long) {
    /**
     * Insertion order, so userIds and toJson list users in the order they were added.
     */
    private val userChanges = LinkedHashMap<String, Long>()
    /**
     * Keeps each removed user's delete time, so an older add that arrives late is still rejected.
     */
    private val removed = HashMap<String, Long>()

    /** The first reaction of a key on a message. */
    constructor(event: MessageEvent) : this(event.getKey(), event.updatedAt) {
        userChanges[event.userId] = event.updatedAt
    }

    /** A reaction as the server lists it on a message. */
    constructor(json: JsonObject) : this(json.getAsOrNull<String>("key") ?: "", json.getAsOrNull<Long>("updated_at") ?: 0L) {
        // Every listed user gets the reaction's own updated_at, because the list has no per-user
        // times.
        json.getAsOrNull<JsonArray>("user_ids")?.forEach { id -> id.getAsOrNull<String>()?.let { userChanges[it] = updatedAt } }
    }

    val userIds: List<String>
        @Synchronized get() = userChanges.keys.toList()

    /** Applies an add or a delete by one user; false when the event is stale or changes nothing. */
    @Synchronized
    fun applyEvent(event: MessageEvent): Boolean {
        if (event.getKey() != key) return false
        val last = userChanges[event.userId] ?: removed[event.userId]
        // Only strictly older events are dropped; one with the same time as the last change still
        // applies.
        if (last != null && last > event.updatedAt) return false
        when (event.action) {
            MetaArrayAction.ADD -> {
                removed.remove(event.userId)
                userChanges[event.userId] = event.updatedAt
            }
            MetaArrayAction.DELETE -> {
                // Deleting a user who is not in the list changes nothing and records no delete
                // time.
                if (userChanges.remove(event.userId) == null) return false
                removed[event.userId] = event.updatedAt
            }
        }
        // updatedAt only moves forward; an accepted event older than it leaves it unchanged.
        if (event.updatedAt > updatedAt) updatedAt = event.updatedAt
        return true
    }

    @Synchronized
    fun toJson(): JsonObject = JsonObject().apply {
        addProperty("key", key)
        addProperty("updated_at", updatedAt)
        add("user_ids", JsonArray().also { array -> userChanges.keys.forEach { array.add(it) } })
    }

    override fun toString(): String = "Reaction(key='$key', userIds=$userIds, updatedAt=$updatedAt)"
}
