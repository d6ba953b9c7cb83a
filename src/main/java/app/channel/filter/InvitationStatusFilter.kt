package app.channel.filter

/**
 * This enum has the same strings as InvitationFilter but no fromValue, so parsing strings goes
 * through InvitationFilter.
 */
enum class InvitationStatusFilter(val value: String) {

    /** All group channels */
    ALL("all"),

    /** Group channels in which the current user is invited. */
    INVITED("invited_only"),

    /**
     * Group channels in which the current user is invited and inviter is friend.
     */
    INVITED_BY_FRIEND("invited_by_friend"),

    /**
     * Group channels in which the current user is invited and inviter isn't friend.
     */
    INVITED_BY_NON_FRIEND("invited_by_non_friend"),

    /** Group channels in which the current user is joined. */
    JOINED("joined_only");

    /**
     * The empty companion exists so that extension functions can be attached to the type.
     */
    companion object
}
