/*
 * Converts Gson JsonObjects into poll models. parsePollSummary reads a poll's id and title and
 * hands the same object to parsePoll for the details. parsePoll hands each entry of "options" to
 * parsePollOption, which also builds User objects for the listed voters. Every field is read the
 * same way: check the key, branch on the element type, then convert inside try/catch. A missing,
 * null or unconvertible value logs at most a message and falls back to a per-field default instead
 * of stopping the parse. Summaries can be passed through the DelegatingPollStore, whose returned
 * instance then replaces the freshly built one.
 */
package app.poll.db

import app.chat.core.AppSession
import app.chat.sender.User
import app.error.ChatException
import app.log.Logger
import app.poll.Poll
import app.poll.PollData
import app.poll.PollDetails
import app.poll.PollOption
import app.poll.PollStatus
import app.request.RequestQueue
import com.google.gson.JsonArray
import com.google.gson.JsonNull
import com.google.gson.JsonObject
import com.google.gson.JsonPrimitive

/**
 * Holds three things: the session, handed to every Poll and User this class creates; the request
 * queue, which each PollOption receives along with this parser; and the poll store, which only
 * parsePollSummary uses.
 */
internal class PollJsonParser (
    val context: AppSession,
    val requestQueue: RequestQueue,
    private val pollCacheManager: DelegatingPollStore
) {

    /**
     * Builds PollDetails from the object's top-level keys and returns null only when none of them
     * is a known details key. Once any key matches, every absent or unusable field takes its
     * default, so partial objects still produce details.
     */
    fun parsePoll (jsonObject: JsonObject): PollDetails? {

        // One shared key is enough. An object whose keys all fall outside PollDetails.validKeys is
        // treated as carrying no details, which is how parsePollSummary can end up with a Poll
        // whose details are null.
        if (jsonObject.keySet().intersect(PollDetails.validKeys).isEmpty()) {
            return null
        }

        // "data" is passed to PollData.fromJson even when the key is absent, in which case get
        // hands it null.
        val pollData = PollData.fromJson(jsonObject.get("data"))
        // Primitives are converted to the expected type, objects and arrays are cast as they are, JSON null gives null.
        val voterCount = (if (jsonObject.has("voter_count")) {
            // Example of the shared pattern: "voter_count": 12 or "12" gives 12, because Gson's
            // asLong parses string primitives. "n/a" makes asLong throw, so the error is logged
            // and the default -1 is used. JSON null reaches the else branch and yields -1 without
            // logging, and an absent key also yields -1.
            try {
                when (val element = jsonObject["voter_count"]) {
                    is JsonPrimitive -> try { element.asLong } catch (e: Exception) { Logger.error("Json parse expected : ${Long::class.javaObjectType.simpleName}, actual: $element"); null }
                    is JsonObject, is JsonArray -> element as Long
                    else -> null
                }
            } catch (e: Exception) { Logger.debug(e); null }
        } else { null }) ?: -1L
        // Only a JSON array produces options, since a primitive fails asJsonArray and is logged.
        // Non-object entries are skipped, and entries for which parsePollOption returns null are
        // dropped, so the list can be shorter than the array. An absent or unusable value gives an
        // empty list.
        val options = (if (jsonObject.has("options")) {
            try {
                when (val element = jsonObject["options"]) {
                    is JsonPrimitive -> try { element.asJsonArray } catch (e: Exception) { Logger.error("Json parse expected : ${JsonArray::class.java.simpleName}, actual: $element"); null }
                    is JsonObject, is JsonArray -> element as JsonArray
                    else -> null
                }
            } catch (e: Exception) { Logger.debug(e); null }
        } else { null })?.filter { it.isJsonObject }?.mapNotNull { parsePollOption(it.asJsonObject) } ?: emptyList()
        // asString on a number or boolean primitive returns its text form, so a numeric
        // "created_by" is kept as a string rather than replaced by the placeholder.
        val creator = (if (jsonObject.has("created_by")) {
            try {
                when (val element = jsonObject["created_by"]) {
                    is JsonPrimitive -> try { element.asString } catch (e: Exception) { Logger.error("Json parse expected : ${String::class.java.simpleName}, actual: $element"); null }
                    is JsonObject, is JsonArray -> element as String
                    else -> null
                }
            } catch (e: Exception) { Logger.debug(e); null }
        } else { null }) ?: "POLL_DETAILS_DEFAULT_CREATED_BY"
        // Gson's asBoolean reads any non-boolean primitive as text and accepts only "true",
        // ignoring case. So "yes" or 1 silently become false rather than reaching the error log,
        // and the same holds for the two flags below.
        val isAnonymous = (if (jsonObject.has("is_anonymous")) {
            try {
                when (val element = jsonObject["is_anonymous"]) {
                    is JsonPrimitive -> try { element.asBoolean } catch (e: Exception) { Logger.error("Json parse expected : ${Boolean::class.javaObjectType.simpleName}, actual: $element"); null }
                    is JsonObject, is JsonArray -> element as Boolean
                    else -> null
                }
            } catch (e: Exception) { Logger.debug(e); null }
        } else { null }) ?: false
        val allowUserSuggestion = (if (jsonObject.has("allow_user_suggestion")) {
            try {
                when (val element = jsonObject["allow_user_suggestion"]) {
                    is JsonPrimitive -> try { element.asBoolean } catch (e: Exception) { Logger.error("Json parse expected : ${Boolean::class.javaObjectType.simpleName}, actual: $element"); null }
                    is JsonObject, is JsonArray -> element as Boolean
                    else -> null
                }
            } catch (e: Exception) { Logger.debug(e); null }
        } else { null }) ?: false
        val allowMultipleVotes = (if (jsonObject.has("allow_multiple_votes")) {
            try {
                when (val element = jsonObject["allow_multiple_votes"]) {
                    is JsonPrimitive -> try { element.asBoolean } catch (e: Exception) { Logger.error("Json parse expected : ${Boolean::class.javaObjectType.simpleName}, actual: $element"); null }
                    is JsonObject, is JsonArray -> element as Boolean
                    else -> null
                }
            } catch (e: Exception) { Logger.debug(e); null }
        } else { null }) ?: false
        // Timestamps share the -1 default with voter_count, so an absent timestamp cannot be told
        // apart from an explicit -1.
        val createdAt = (if (jsonObject.has("created_at")) {
            try {
                when (val element = jsonObject["created_at"]) {
                    is JsonPrimitive -> try { element.asLong } catch (e: Exception) { Logger.error("Json parse expected : ${Long::class.javaObjectType.simpleName}, actual: $element"); null }
                    is JsonObject, is JsonArray -> element as Long
                    else -> null
                }
            } catch (e: Exception) { Logger.debug(e); null }
        } else { null }) ?: -1L
        val updatedAt = (if (jsonObject.has("updated_at")) {
            try {
                when (val element = jsonObject["updated_at"]) {
                    is JsonPrimitive -> try { element.asLong } catch (e: Exception) { Logger.error("Json parse expected : ${Long::class.javaObjectType.simpleName}, actual: $element"); null }
                    is JsonObject, is JsonArray -> element as Long
                    else -> null
                }
            } catch (e: Exception) { Logger.debug(e); null }
        } else { null }) ?: -1L
        // Only closeAt defaults to Long.MIN_VALUE rather than -1, so a missing or unparseable
        // "close_at" stays distinguishable from an explicit -1.
        val closeAt = (if (jsonObject.has("close_at")) {
            try {
                when (val element = jsonObject["close_at"]) {
                    is JsonPrimitive -> try { element.asLong } catch (e: Exception) { Logger.error("Json parse expected : ${Long::class.javaObjectType.simpleName}, actual: $element"); null }
                    is JsonObject, is JsonArray -> element as Long
                    else -> null
                }
            } catch (e: Exception) { Logger.debug(e); null }
        } else { null }) ?: Long.MIN_VALUE
        // The nullable string goes straight to PollStatus.fromKey, which decides the resulting
        // status. It is null when "status" is absent, JSON null or not convertible.
        val status = PollStatus.fromKey(if (jsonObject.has("status")) {
            try {
                when (val element = jsonObject["status"]) {
                    is JsonPrimitive -> try { element.asString } catch (e: Exception) { Logger.error("Json parse expected : ${String::class.java.simpleName}, actual: $element"); null }
                    is JsonObject, is JsonArray -> element as String
                    else -> null
                }
            } catch (e: Exception) { Logger.debug(e); null }
        } else { null })
        // This field has no default: an absent or unusable "voted_option_ids" gives null, while an
        // empty array gives an empty list.
        val votedOptionIds = (if (jsonObject.has("voted_option_ids")) {
            try {
                when (val element = jsonObject["voted_option_ids"]) {
                    is JsonPrimitive -> try { element.asJsonArray } catch (e: Exception) { Logger.error("Json parse expected : ${JsonArray::class.java.simpleName}, actual: $element"); null }
                    is JsonObject, is JsonArray -> element as JsonArray
                    else -> null
                }
            } catch (e: Exception) { Logger.debug(e); null }
        } else { null })?.mapNotNull {
            // Each entry is converted on its own, so one bad id drops only that id. For example,
            // [3, "4", null, "x"] yields [3, 4] and logs only "x": JsonNull also throws from
            // asLong but is dropped silently.
            try { it.asLong } catch (e: Exception) {
                if (it !is JsonNull) {
                    Logger.error("Json parse expected : ${Long::class.javaObjectType.simpleName}, actual: $it")
                }
                null
            }
        }

        // All arguments are positional, with four Long and three Boolean values among them, so
        // their order must match the PollDetails constructor; swapping two same-typed values would
        // still compile.
        return PollDetails(pollData, voterCount, options, creator, isAnonymous, allowUserSuggestion, allowMultipleVotes, createdAt, updatedAt, closeAt, status, votedOptionIds)

    }


    /**
     * Builds one option using the same key-by-key pattern and returns null when no key belongs to
     * PollOption.validKeys; parsePoll relies on that null to drop entries.
     */
    fun parsePollOption (jsonObject: JsonObject): PollOption? {

        if (PollOption.validKeys.intersect(jsonObject.keySet()).isEmpty()) {
            return null
        }

        // pollId, id and the option's counters and timestamps all default to -1 when absent or
        // unconvertible.
        val pollId = (if (jsonObject.has("poll_id")) {
            try {
                when (val element = jsonObject["poll_id"]) {
                    is JsonPrimitive -> try { element.asLong } catch (e: Exception) { Logger.error("Json parse expected : ${Long::class.javaObjectType.simpleName}, actual: $element"); null }
                    is JsonObject, is JsonArray -> element as Long
                    else -> null
                }
            } catch (e: Exception) { Logger.debug(e); null }
        } else { null }) ?: -1L
        val id = (if (jsonObject.has("id")) {
            try {
                when (val element = jsonObject["id"]) {
                    is JsonPrimitive -> try { element.asLong } catch (e: Exception) { Logger.error("Json parse expected : ${Long::class.javaObjectType.simpleName}, actual: $element"); null }
                    is JsonObject, is JsonArray -> element as Long
                    else -> null
                }
            } catch (e: Exception) { Logger.debug(e); null }
        } else { null }) ?: -1L
        val text = (if (jsonObject.has("text")) {
            try {
                when (val element = jsonObject["text"]) {
                    is JsonPrimitive -> try { element.asString } catch (e: Exception) { Logger.error("Json parse expected : ${String::class.java.simpleName}, actual: $element"); null }
                    is JsonObject, is JsonArray -> element as String
                    else -> null
                }
            } catch (e: Exception) { Logger.debug(e); null }
        } else { null }) ?: "POLL_OPTION_DEFAULT_TEXT"
        // Unlike the poll's creator, an option's creator has no placeholder and stays null when
        // absent or unusable.
        val createdBy = if (jsonObject.has("created_by")) {
            try {
                when (val element = jsonObject["created_by"]) {
                    is JsonPrimitive -> try { element.asString } catch (e: Exception) { Logger.error("Json parse expected : ${String::class.java.simpleName}, actual: $element"); null }
                    is JsonObject, is JsonArray -> element as String
                    else -> null
                }
            } catch (e: Exception) { Logger.debug(e); null }
        } else { null }
        val createdAt = (if (jsonObject.has("created_at")) {
            try {
                when (val element = jsonObject["created_at"]) {
                    is JsonPrimitive -> try { element.asLong } catch (e: Exception) { Logger.error("Json parse expected : ${Long::class.javaObjectType.simpleName}, actual: $element"); null }
                    is JsonObject, is JsonArray -> element as Long
                    else -> null
                }
            } catch (e: Exception) { Logger.debug(e); null }
        } else { null }) ?: -1L
        // The voter list is null when the key is absent or unusable, and a possibly empty list
        // otherwise.
        val partialVoterList = (if (jsonObject.has("partial_voter_list")) {
            try {
                when (val element = jsonObject["partial_voter_list"]) {
                    is JsonPrimitive -> try { element.asJsonArray } catch (e: Exception) { Logger.error("Json parse expected : ${JsonArray::class.java.simpleName}, actual: $element"); null }
                    is JsonObject, is JsonArray -> element as JsonArray
                    else -> null
                }
            } catch (e: Exception) { Logger.debug(e); null }
        } else { null })?.let {
            val res = arrayListOf<User>()
            // Non-object entries are skipped. If the User constructor throws ChatException, the
            // error is logged and that voter dropped; any other exception from it is not caught
            // here and leaves parsePollOption.
            it.filter { it.isJsonObject }.forEach {
                try { res.add(User(context, it.asJsonObject)) } catch (e: ChatException) { Logger.debug(e); }
            }
            res
        }
        val voteCount = (if (jsonObject.has("vote_count")) {
            try {
                when (val element = jsonObject["vote_count"]) {
                    is JsonPrimitive -> try { element.asLong } catch (e: Exception) { Logger.error("Json parse expected : ${Long::class.javaObjectType.simpleName}, actual: $element"); null }
                    is JsonObject, is JsonArray -> element as Long
                    else -> null
                }
            } catch (e: Exception) { Logger.debug(e); null }
        } else { null }) ?: -1L
        val updatedAt = (if (jsonObject.has("updated_at")) {
            try {
                when (val element = jsonObject["updated_at"]) {
                    is JsonPrimitive -> try { element.asLong } catch (e: Exception) { Logger.error("Json parse expected : ${Long::class.javaObjectType.simpleName}, actual: $element"); null }
                    is JsonObject, is JsonArray -> element as Long
                    else -> null
                }
            } catch (e: Exception) { Logger.debug(e); null }
        } else { null }) ?: -1L
        // "ts" is read separately from "created_at" and "updated_at" and passed as its own
        // constructor argument.
        val ts = (if (jsonObject.has("ts")) {
            try {
                when (val element = jsonObject["ts"]) {
                    is JsonPrimitive -> try { element.asLong } catch (e: Exception) { Logger.error("Json parse expected : ${Long::class.javaObjectType.simpleName}, actual: $element"); null }
                    is JsonObject, is JsonArray -> element as Long
                    else -> null
                }
            } catch (e: Exception) { Logger.debug(e); null }
        } else { null }) ?: -1L

        // The option is given the request queue and this parser itself. Arguments are positional,
        // with six Long values whose order must match PollOption's constructor.
        return PollOption(pollId, id, text, createdBy, createdAt, partialVoterList, voteCount, updatedAt, ts, requestQueue, this)

    }


    /**
     * Builds a Poll from a summary object whose details keys sit at the same level as id and
     * title. With isUpdatedInCache true, the default, the result passes through the store.
     */
    fun parsePollSummary (jsonObject: JsonObject, isUpdatedInCache: Boolean = true): Poll {

        val id = (if (jsonObject.has("id")) {
            try {
                when (val element = jsonObject["id"]) {
                    is JsonPrimitive -> try { element.asLong } catch (e: Exception) { Logger.error("Json parse expected : ${Long::class.javaObjectType.simpleName}, actual: $element"); null }
                    is JsonObject, is JsonArray -> element as Long
                    else -> null
                }
            } catch (e: Exception) { Logger.debug(e); null }
        } else { null }) ?: -1L

        // The title falls back to the placeholder text when absent, null or not a primitive; a
        // numeric title becomes its digits as text.
        val title = (if (jsonObject.has("title")) {
            try {
                when (val element = jsonObject["title"]) {
                    is JsonPrimitive -> try { element.asString } catch (e: Exception) { Logger.error("Json parse expected : ${String::class.java.simpleName}, actual: $element"); null }
                    is JsonObject, is JsonArray -> element as String
                    else -> null
                }
            } catch (e: Exception) { Logger.debug(e); null }
        } else { null }) ?: "DEFAULT_POLL_TITLE"

        // The whole object, not a nested member, is handed to parsePoll, so a summary without any
        // details key yields a Poll whose details are null.
        val poll = Poll(context, id, title, parsePoll(jsonObject))

        if (isUpdatedInCache) {
            // The store's return value is preferred, and the newly built poll is returned only
            // when updatePoll returns null, so callers may receive a different instance than the
            // one created above.
            return pollCacheManager.updatePoll(poll) ?: poll
        } else {
            // With caching off, the store is never touched and the fresh poll is returned.
            return poll
        }

    }


}
