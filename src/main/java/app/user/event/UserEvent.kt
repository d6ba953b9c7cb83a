/*
 * Wraps one user-event JSON object from the server. At construction it reads the "cat" number into
 * a Category and keeps the "data" object. On first access it turns entries of data into User
 * objects for the blocker, blockee and friend discoveries. The lookup helpers turn missing, null
 * or wrongly typed values into null or an empty list and log mismatches instead of throwing.
 * Equality and hashing use only the category.
 */
package app.user.event

import app.chat.core.AppSession
import app.chat.sender.User
import app.log.Logger
import app.util.HashCombiner
import com.google.gson.JsonArray
import com.google.gson.JsonNull
import com.google.gson.JsonObject
import com.google.gson.JsonPrimitive

class UserEvent(
    private val context: AppSession,
    private val json: JsonObject
) {
    /**
     * A missing or unreadable "cat" becomes 0, which fromValue maps to NONE; for example, "cat":
     * "x" fails asInt, is logged and gives NONE.
     */
    val category: Category = Category.fromValue(getCategory() ?: 0)
    val data: JsonObject? = getObject(json, "data")

    /**
     * Each JSON object element becomes a User and other elements are dropped; an absent data
     * object or key gives an empty list.
     */
    val friendDiscoveries: List<User> by lazy {
        data.arrayOfUsers(context, "friend_discoveries")
    }

    val blocker: User? by lazy {
        data.userIn(context, "blocker")
    }

    val blockee: User? by lazy {
        data.userIn(context, "blockee")
    }

    private fun getCategory(): Int? {
        return try {
            // Objects and arrays throw ClassCastException so the outer catch logs them by debug;
            // an absent key comes back as Kotlin null and gives null without a log.
            when(val c = json.get("cat")) {
                is JsonPrimitive -> {
                    try {
                        c.asInt
                    } catch (e: Exception) {
                        Logger.dev("Json parse expected : ${Int::class.javaObjectType.simpleName}, actual: $c")
                        null
                    }
                }
                is JsonObject, is JsonArray -> throw ClassCastException()
                else -> null
            }
        } catch (e: Exception) {
            Logger.debug(e)
            null
        }
    }

    // Missing keys and JSON null give null; values of another type are logged and give null.
    private fun getObject(parent: JsonObject, key: String): JsonObject? {
        if (!parent.has(key)) return null
        return try {
            // An array here is sent through ClassCastException to the outer catch and logged by
            // debug, while a primitive is logged by dev.
            when(val c = parent.get(key)) {
                is JsonObject -> c
                is JsonNull -> null
                is JsonPrimitive -> {
                    Logger.dev("Json parse expected : ${JsonObject::class.java.simpleName}, actual: $c")
                    null
                }
                else -> throw ClassCastException()
            }
        } catch (e: Exception) {
            Logger.debug(e)
            null
        }
    }

    /**
     * Follows the same rules as getObject for arrays: a missing key or JSON null gives null, a
     * primitive is logged by dev, and an object is logged by debug through the thrown exception.
     */
    private fun getArray(parent: JsonObject, key: String): JsonArray? {
        if (!parent.has(key)) return null
        return try {
            when(val c = parent.get(key)) {
                is JsonArray -> c
                is JsonNull -> null
                is JsonPrimitive -> {
                    Logger.dev("Json parse expected : ${JsonArray::class.java.simpleName}, actual: $c")
                    null
                }
                else -> throw ClassCastException()
            }
        } catch (e: Exception) {
            Logger.debug(e)
            null
        }
    }

    /**
     * Two events with the same category are equal even when their data differ, and hashCode hashes
     * only the category to stay consistent with this.
     */
    override fun equals(other: Any?): Boolean {
        if (other !is UserEvent) {
            return false
        }
        return category == other.category
    }

    override fun hashCode(): Int = HashCombiner.hashAll(category)

    override fun toString(): String {
        return "UserEvent{obj=$json, category=$category}"
    }

    /**
     * The receiver may be null so callers can pass the nullable data directly; a missing or
     * non-array key also yields an empty list.
     */
    private fun JsonObject?.arrayOfUsers(context: AppSession, key: String): List<User> {
        if (this == null) return emptyList()
        return getArray(this, key)?.mapNotNull {
            // Elements that are not objects are skipped; all but JSON null are logged.
            if (it !is JsonObject && it !is JsonNull) {
                Logger.dev("Json parse expected : ${JsonObject::class.java.simpleName}, actual: $it")
            }
            (it as? JsonObject)?.let { obj ->
                User(context, obj)
            }
        } ?: emptyList()
    }

    /**
     * A null receiver, a missing key, JSON null or a non-object value all give null instead of a
     * User.
     */
    private fun JsonObject?.userIn(context: AppSession, key: String): User? {
        if (this == null) return null
        return getObject(this, key)?.let {
            User(context, it)
        }
    }

    /** The kind of a user event, by the "cat" number the server sends. */
    enum class Category(val value: Int) {
        NONE(0),
        USER_BLOCK(1),
        USER_UNBLOCK(2),
        FRIEND_DISCOVERED(3);

        companion object {
            /** An unknown number gives NONE. */
            fun fromValue(value: Int): Category = values().firstOrNull { it.value == value } ?: NONE
        }
    }

}
