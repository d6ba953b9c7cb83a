package app.broadcast.dispatch

/**
 * The category ("cat") of a system event about a channel.
 */
enum class ChannelEventType(val value: Int) {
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
    CHANNEL_META_DATA_CHANGED(11),
    CHANNEL_META_COUNTERS_CHANGED(12),
    CHANNEL_HIDDEN(13),
    CHANNEL_UNHIDDEN(14),
    CHANNEL_DELETED(15),
    TYPING_START(16),
    TYPING_END(17),
    USER_CHANNEL_MUTE(18),
    USER_CHANNEL_UNMUTE(19),
    USER_CHANNEL_BAN(20),
    USER_CHANNEL_UNBAN(21),
    UNKNOWN(0);

    /**
     * The event names no new values, so a cached channel is fetched again before it is applied.
     */
    fun useWithoutCache(): Boolean = this == CHANNEL_PROP_CHANGED

    companion object {
        fun from(value: Int?): ChannelEventType = values().firstOrNull { it.value == value } ?: UNKNOWN
    }
}
