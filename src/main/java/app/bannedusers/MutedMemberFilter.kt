package app.bannedusers

/**
 * Which members a member list returns by their mute state.
 */
enum class MutedMemberFilter {
    /**
     * ALL returns members in either mute state.
     */
    ALL,
    MUTED,
    UNMUTED,
}
