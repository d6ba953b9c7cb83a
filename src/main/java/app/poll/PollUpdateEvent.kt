/*
 * Builds a poll update event from a server JSON object by pairing a poll with its status. fromJson
 * reads "status" and "id" through readValue and logs a warning when either is unusable. For a
 * removed status it makes a bare Poll; otherwise it hands the object to the session's poll manager
 * for full parsing.
 */
package app.poll

import app.chat.core.AppSession
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.google.gson.JsonPrimitive
import app.log.Logger

class PollUpdateEvent internal constructor(
        internal val poll: Poll, internal val status: PollStatus) {

    override fun toString(): String {
        return "PollUpdateEvent(poll=$poll, status=$status)"
    }

    companion object {

        internal fun fromJson(context: AppSession, obj: JsonObject): PollUpdateEvent {
            val statusStr: String? = readValue(obj, "status", "String") { it.asString!! }

            val status = PollStatus.fromKey(statusStr)

            val id: Long? = readValue(obj, "id", "Long") { it.asLong }

            // A missing or unreadable id becomes -1, which also sets off the warning below.
            val pollId = id ?: -1L
            // The warning only logs, so an event is still returned for malformed input.
            if (!PollStatus.hasKey(statusStr) || -1L == pollId) {
                Logger.warn("malformed data from server:$obj")
            }
            return when (status) {
                // A removed poll needs only its id, so a placeholder Poll with an empty string is
                // made instead of parsing the summary.
                PollStatus.REMOVED -> return PollUpdateEvent(Poll(context, pollId, "", null), status)
                else -> {
                    val poll = context.pollManager.parsePollSummary(obj, false)
                    return PollUpdateEvent(poll, status)
                }
            }
        }

        // Reads a primitive value by key; a failed conversion is logged and yields null,
        // an object or array value is reported as a cast failure and yields null too.
        private inline fun <T> readValue(obj: JsonObject, key: String, typeName: String,
                                         convert: (JsonPrimitive) -> T): T? {
            if (!obj.has(key)) {
                return null
            }
            return try {
                when (val element = obj[key]) {
                    is JsonPrimitive -> try {
                        // A conversion that throws, including the non-null assertion in the status
                        // reader, is logged as an error here instead of reaching the outer catch.
                        convert(element)
                    } catch (e: Exception) {
                        Logger.error("Json parse expected : $typeName, actual: $element")
                        null
                    }
                    is JsonObject, is JsonArray ->
                        throw ClassCastException("${element.javaClass.name} cannot be cast to $typeName")
                    else -> null
                }
            } catch (e: Exception) {
                Logger.debug(e)
                null
            }
        }
    }

}
