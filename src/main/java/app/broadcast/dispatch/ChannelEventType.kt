package app.broadcast.dispatch

/**
 * The kind of a channel event, by the "cat" number of the server's system event.
 */
enum class ChannelEventType(val value: Int) {
    /**
     * Values must stay equal to the server's "cat" numbers. NONE also covers any number not
     * listed.
     */
    NONE(0),
    CHANNEL_ENTER(1),
    CHANNEL_EXIT(2),
    CHANNEL_JOIN(3),
    CHANNEL_LEAVE(4),
    CHANNEL_INVITE(5),
    CHANNEL_DECLINE_INVITE(6),
    CHANNEL_FREEZE(7),
    CHANNEL_UNFREEZE(8),
    CHANNEL_OPERATOR_CHANGED(9),
    CHANNEL_PROP_CHANGED(10),
    CHANNEL_DELETED(11),
    CHANNEL_META_DATA_CHANGED(12),
    CHANNEL_META_COUNTERS_CHANGED(13),
    CHANNEL_HIDDEN(14),
    CHANNEL_UNHIDDEN(15),
    TYPING_START(16),
    TYPING_END(17),
    USER_CHANNEL_MUTE(18),
    USER_CHANNEL_UNMUTE(19),
    USER_CHANNEL_BAN(20),
    USER_CHANNEL_UNBAN(21);

    /**
     * A changed property (name, cover, custom type, ...) is not carried in the event, so a cached
     * channel is fetched again instead of being patched from the event.
     */
    fun useWithoutCache(): Boolean = this == CHANNEL_PROP_CHANGED

    /**
     * A null value matches no constant, so it gives NONE too.
     */
    companion object {
        /** An unknown number gives NONE. */
        fun from(value: Int?): ChannelEventType = values().firstOrNull { it.value == value } ?: NONE
    }
}
