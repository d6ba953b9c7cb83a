package app.poll

/**
 * The details of a poll.
 */
data class PollDetails internal constructor(
    /**
     * Additional data of this poll.
     */
    val data: PollData?,

    /**
     * The number of users that voted in this poll.
     */
    val voterCount: Long,

    /**
     * The options related to this poll.
     */
    val options: List<PollOption>,

    /**
     * The id of the user that created this poll.
     */
    val createdBy: String?,

    /**
     * If the poll is anonymous.
     */
    val anonymous: Boolean,

    /**
     * If the poll allows users to add their options to the list of options.
     */
    val allowUserSuggestion: Boolean,

    /**
     * If the poll allows users to vote for multiple options.
     */
    val allowMultipleVotes: Boolean,

    /**
     * The timestamp on when this poll was created.
     */
    val createdAt: Long,

    /**
     * The timestamp on when this poll was last updated.
     */
    val updatedAt: Long,

    /**
     * The timestamp on when this poll was closed, or will be closed.
     */
    val closeAt: Long,

    /**
     * The current status of this poll.
     */
    val status: PollStatus,

    /**
     * The list of options that the user has previously voted on.
     */
    val votedOptionIds: List<Long>?,
) {
    /**
     * The JSON keys a poll's details are stored under, for the fields of this class;
     * "is_anonymous" maps to anonymous.
     */
    internal companion object {
        /**
         * A key outside this set does not belong to the details, so the set must grow with each
         * new field here.
         */
        val validKeys = setOf(
            "data", "voter_count", "options", "created_by", "is_anonymous", "allow_user_suggestion",
            "allow_multiple_votes", "created_at", "updated_at", "close_at", "status",
            "voted_option_ids"
        )
    }
}
