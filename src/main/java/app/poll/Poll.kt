/*
 * Represents a poll tied to an app session and reconciles versions of it that arrive in different
 * payloads. isNewerThan compares the latest timestamps of the two polls. mergeWith uses that
 * result to keep the current poll when it is strictly newer. Otherwise it takes the incoming title
 * and details, carrying over voter lists and voted option ids that the incoming payload leaves
 * out. toBytes and deserialize go through a shared JsonAdapter, and decoding rebuilds the poll
 * through the main client's poll manager.
 */
package app.poll

import app.core.ChatClient
import app.events.JsonAdapter
import app.log.Logger
import app.chat.core.AppSession
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import kotlin.math.max

class Poll(
    private val context: AppSession,
    val pollId: Long,
    val title: String,
    val details: PollDetails?
) {
    fun copyWith(
        context: AppSession = this.context,
        id: Long = this.pollId,
        title: String = this.title,
        details: PollDetails? = this.details
    ): Poll {
        return Poll(context, id, title, details)
    }

    /**
     * Returns null when either side lacks details, treating the order as unknown. Otherwise each
     * side's time is the larger of its updatedAt and its newest option's updatedAt, or -1 with no
     * options. For example, self 100 with an option at 150 against other 120 with options up to
     * 110 compares 150 > 120, giving true. Equal times give false.
     */
    fun isNewerThan(other: Poll?): Boolean? {
        val selfUpdatedAt = details?.updatedAt ?: return null
        val otherUpdatedAt = other?.details?.updatedAt ?: return null

        val latestUpdatedAt = details.options.maxByOrNull { it.updatedAt }
        val otherLatestUpdatedAt = other?.details?.options?.maxByOrNull { it.updatedAt }

        return max(selfUpdatedAt, latestUpdatedAt?.updatedAt ?: -1L) >
                max(otherUpdatedAt, otherLatestUpdatedAt?.updatedAt ?: -1L)
    }

    fun mergeWith(pollToApply: Poll): Poll {
        // Polls with different ids are never merged, so the receiver is returned unchanged.
        if (pollId != pollToApply.pollId) return this

        val isNewerResult = this.isNewerThan(pollToApply)
        // Only a strict true keeps this poll; false or null lets the incoming poll win.
        if (isNewerResult == true) {
            return this
        }
        // Without current details the incoming ones are taken whole; without incoming details only
        // the title changes.
        val currentDetails = this.details
            ?: return this.copyWith(title = pollToApply.title, details = pollToApply.details)
        val applyDetails = pollToApply.details
            ?: return this.copyWith(title = pollToApply.title)

        Logger.dev("pollToApply: $pollToApply\nbasePoll: $this")

        // Options come only from the incoming list, so current options missing from it are
        // dropped. Each incoming option is matched to a current one by id.
        val mergedOptions = applyDetails.options.map { option ->
            val existingOption = currentDetails.options.find { it.id == option.id }
            val lhs = existingOption ?: option
            // A new option with a null list keeps its own null, since lhs is then the option
            // itself.
            val partialVoters = option.partialVoters
            // Missing or empty voter lists are filled from the existing option
            if (partialVoters == null || (partialVoters.isEmpty() && lhs.partialVoters != null)) {
                option.copy(
                    partialVoters = lhs.partialVoters,
                )
            } else {
                option
            }
        }

        // Null incoming voted ids keep the current ones, so the user's own votes survive
        // payloads that omit them; an empty list replaces them.
        val mergedVotedOptionIds =
            if (applyDetails.votedOptionIds == null) currentDetails.votedOptionIds else applyDetails.votedOptionIds

        // Every field except options and voted ids is taken from the incoming details unchanged.
        val mergedDetails = PollDetails(
            data = applyDetails.data,
            voterCount = applyDetails.voterCount,
            options = mergedOptions,
            createdBy = applyDetails.createdBy,
            anonymous = applyDetails.anonymous,
            allowUserSuggestion = applyDetails.allowUserSuggestion,
            allowMultipleVotes = applyDetails.allowMultipleVotes,
            createdAt = applyDetails.createdAt,
            updatedAt = applyDetails.updatedAt,
            closeAt = applyDetails.closeAt,
            status = applyDetails.status,
            votedOptionIds = mergedVotedOptionIds
        )

        return this.copyWith(
            title = pollToApply.title,
            details = mergedDetails
        )
    }

    /**
     * A poll without details is returned with no status set.
     */
    fun markRemoved(): Poll {
        return this.copyWith(
            details = this.details?.copy(
                status = PollStatus.REMOVED
            )
        )
    }

    fun toBytes(): ByteArray {
        return serializer.serialize(this)
    }

    fun toJson(): JsonObject {
        return JsonObject().apply {
            addProperty("id", pollId)
            addProperty("title", title)
            // Detail keys are written only when details exist, so a detail-less poll yields just
            // id and title.
            details?.let { details ->
                add("data", details.data?.toJson())
                addProperty("voter_count", details.voterCount)
                add("options", JsonArray().apply {
                    for (option in details.options) {
                        add(option.toJson())
                    }
                })
                addProperty("created_by", details.createdBy)
                addProperty("is_anonymous", details.anonymous)
                addProperty("allow_user_suggestion", details.allowUserSuggestion)
                addProperty("allow_multiple_votes", details.allowMultipleVotes)
                addProperty("created_at", details.createdAt)
                addProperty("updated_at", details.updatedAt)
                addProperty("close_at", details.closeAt)
                addProperty("status", details.status.key)

                // The key is omitted when null, which matches mergeWith's rule that null means the
                // voted ids are unknown.
                details.votedOptionIds?.let { votedOptionIds ->
                    add("voted_option_ids", JsonArray().apply {
                        for (id in votedOptionIds) {
                            add(id)
                        }
                    })
                }

            }
        }
    }

    /**
     * The session takes part in equality and hashing, so otherwise identical polls from different
     * sessions differ.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is Poll) return false
        if (context != other.context) return false
        if (pollId != other.pollId) return false
        if (title != other.title) return false
        if (details != other.details) return false
        return true
    }

    override fun hashCode(): Int {
        var result = context.hashCode()
        result = 31 * result + pollId.hashCode()
        result = 31 * result + title.hashCode()
        result = 31 * result + (details?.hashCode() ?: 0)
        return result
    }

    override fun toString(): String {
        return "Poll(context=$context, id=$pollId, title=$title, details=$details)"
    }

    companion object {
        private val serializer = object : JsonAdapter<Poll>() {
            override fun fromJsonObject(jsonObject: JsonObject): Poll {
                // Decoding needs a current main client and builds the poll through its poll
                // parser.
                return ChatClient.getMainChecked(false).context.pollManager.parsePollSummary(jsonObject, false)
            }

            override fun toJsonObject(instance: Poll): JsonObject {
                return instance.toJson()
            }
        }

        fun deserialize(bs: ByteArray): Poll? {
            // A second deserialize call with false is made only when the first returns null.
            return serializer.deserialize(bs) ?: serializer.deserialize(bs, false)
        }
    }
}
