package app.poll

import app.chat.sender.User
import app.core.ChatClient
import app.events.JsonAdapter
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import app.poll.db.PollJsonParser
import app.request.RequestQueue

/**
 * An option for a certain poll.
 */
public data class PollOption internal constructor(
    /**
     * The poll id this option corresponds to.
     */
    public val pollId: Long,

    /**
     * The id of this poll option.
     */
    public val id: Long,

    /**
     * The text label of this option.
     */
    public val text: String,

    /**
     * The id of the user that created this option.
     */
    public val createdBy: String?,

    /**
     * The time when this poll option was created.
     */
    public val createdAt: Long,

    /**
     * A partial list of voters for this option.
     */
    public val partialVoters: List<User>?,

    /**
     * The vote count for this option.
     */
    internal var _voteCount: Long,
    internal var _updatedAt: Long,

    internal var _lastVotedAt: Long,
    private val requestQueue: RequestQueue,
    private val pollManager: PollJsonParser,
) {
    /** The time of this option's last change. */
    public val updatedAt: Long
        get() = _updatedAt

    /**
     * Keys this option reads and writes in JSON; toJson emits the same names, with "ts" holding
     * the last applied vote time.
     */
    internal companion object {
        val validKeys = setOf(
            "poll_id",
            "id",
            "text",
            "created_by",
            "created_at",
            "partial_voter_list",
            "vote_count",
            "updated_at",
            "ts",
        )

        val serializer = object : JsonAdapter<PollOption>() {
            override fun fromJsonObject(jsonObject: JsonObject): PollOption {
                // Parsing goes through the poll parser of the main client, so deserializing needs
                // that client to exist.
                return ChatClient.getMainChecked(false).context.pollManager.parsePollOption(jsonObject)
                    ?: throw IllegalArgumentException("not a poll option: $jsonObject")
            }

            override fun toJsonObject(instance: PollOption): JsonObject {
                return instance.toJson()
            }
        }
    }

    /**
     * Applies a [PollVoteEvent] to this poll option.
     * @return do we need to notify this option about vote update?
     */
    internal fun applyEvent(event: PollVoteEvent): Boolean {
        // A vote event older than the last applied one is ignored, so out-of-order delivery cannot
        // roll the count back; an equal timestamp is still applied.
        if (_lastVotedAt > event.ts) return false // Stale, no update
        // Events that carry no count for this option leave it unchanged and report no update.
        val uvc = event.updatedVoteCounts.find { id == it.optionId } ?: return false

        _voteCount = uvc.voteCount
        _lastVotedAt = event.ts

        return true
    }

    public fun toJson(): JsonObject {
        val obj = JsonObject()

        obj.addProperty("poll_id", pollId)
        obj.addProperty("id", id)
        obj.addProperty("text", text)
        obj.addProperty("vote_count", _voteCount)
        obj.addProperty("created_by", createdBy)
        obj.addProperty("created_at", createdAt)
        obj.addProperty("updated_at", _updatedAt)
        obj.addProperty("ts", _lastVotedAt)

        // The voter list is written only when present; a null list omits the key rather than
        // writing an empty array.
        partialVoters?.map { it.toJson() }?.also { u -> val d = JsonArray(); u.forEach { d.add(it) }; obj.add("partial_voter_list", d) }

        return obj
    }
}
