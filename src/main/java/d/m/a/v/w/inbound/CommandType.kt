package d.m.a.v.w.inbound

/**
 * 4-character command codes of channel messages.
 * Use [isAckRequired] to determine whether this command type requires an ACK.
 */
enum class CommandType(val command: String) {
    /**
     * Each code must be exactly four characters, because CommandParser compares it against the
     * first four characters of each payload.
     */
    LOGIN("LOGI"),

    USER_MESSAGE("MESG"),
    FILE_MESSAGE("FILE"),
    ADMIN_MESSAGE("ADMM"),
    BROADCAST_MESSAGE("BRDM"),
    MEMBER_COUNT("MCNT"),
    UPDATE_USER_MESSAGE("MEDI"),
    UPDATE_FILE_MESSAGE("FEDI"),
    UPDATE_ADMIN_MESSAGE("AEDI"),
    DELETE_MESSAGE("DELM"),
    UPDATE_POLL("PEDI"),
    VOTE_POLL("VOTE"),
    DELIVERY("DLVR"),
    READ("READ"),

    REACTION("MRCT"),
    THREADS("MTHD"),

    USER_EVENT("USEV"),
    SYSTEM_EVENT("SYEV"),

    ERROR("EROR"),
    ENTER_CHANNEL("ENTR"),
    EXIT_CHANNEL("EXIT"),
    MESSAGE_ACK("MACK"),

    TYPING_START("TPST"),
    TYPING_END("TPEN"),
    PING("PING"),
    PONG("PONG"),
    SESSION_EXPIRED("EXPR"),
    UNRD("UNRD");

    /** Returns true for command types that require an ACK. */
    val isAckRequired: Boolean
        get() = when (this) {
            // User and file messages and their edits need an ACK, but admin and broadcast messages
            // and admin edits do not.
            USER_MESSAGE, FILE_MESSAGE,
            UPDATE_USER_MESSAGE, UPDATE_FILE_MESSAGE -> true
            ENTER_CHANNEL, EXIT_CHANNEL -> true
            READ, LOGIN -> true
            else -> false
        }
}
