package app.poll

import app.util.getAsOrNull
import com.google.gson.JsonArray
import com.google.gson.JsonObject

/**
 * Votes were cast in a poll: the new vote count of each option they changed, as of [ts].
 */
class PollVoteEvent internal constructor(
    val pollId: Long,
    val messageId: Long,
    val ts: Long,
    val updatedVoteCounts: List<VoteCount>,
) {
    /** An option's vote count after the votes. */
    data class VoteCount(val optionId: Long, val voteCount: Long)

    override fun toString(): String =
        "PollVoteEvent(pollId=$pollId, messageId=$messageId, ts=$ts, updatedVoteCounts=$updatedVoteCounts)"

    internal companion object {
        /**
         * Missing ids become -1 and a missing ts becomes 0, so a partial event still parses
         * instead of failing.
         */
        fun create(json: JsonObject): PollVoteEvent = PollVoteEvent(
            json.getAsOrNull<Long>("poll_id") ?: -1L,
            json.getAsOrNull<Long>("message_id") ?: -1L,
            json.getAsOrNull<Long>("ts") ?: 0L,
            json.getAsOrNull<JsonArray>("updated_vote_counts")
                ?.mapNotNull { it.getAsOrNull<JsonObject>() }
                ?.mapNotNull { count ->
                    val optionId = count.getAsOrNull<Long>("option_id") ?: return@mapNotNull null
                    // An entry without option_id is dropped, since it cannot be matched to an
                    // option; a missing vote_count reads as 0.
                    VoteCount(optionId, count.getAsOrNull<Long>("vote_count") ?: 0L)
                } ?: emptyList(),
        )
    }
}
