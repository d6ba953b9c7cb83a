package app.chat.sender

import app.channel.filter.InvitationFilter

/**
 * Where a user stands in a channel.
 */
enum class MemberState(val value: String) {
    NONE("none"),
    JOINED("joined"),
    INVITED("invited"),
    BANNED("banned"),
    MUTED("muted");

    /**
     * Whether a channel in this state passes [filter] of a channel list query.
     */
    fun matches(filter: InvitationFilter): Boolean = when (filter) {
        InvitationFilter.ALL -> true
        InvitationFilter.JOINED -> this == JOINED
        // All three invitation filters match the one INVITED state, so friend and non-friend
        // invitations are not told apart here.
        InvitationFilter.INVITED, InvitationFilter.INVITED_BY_FRIEND, InvitationFilter.INVITED_BY_NON_FRIEND -> this == INVITED
    }

    companion object {
        /**
         * Case is ignored; null or an unknown value gives NONE.
         */
        fun fromValue(value: String?): MemberState =
            values().firstOrNull { it.value.equals(value, ignoreCase = true) } ?: NONE
    }
}
