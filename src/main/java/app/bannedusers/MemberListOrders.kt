package app.bannedusers

/**
 * Orders of a channel's member list.
 */
object MemberListOrders {
    /**
     * Each value is the constant's name in lower case.
     */
    enum class MemberListOrder(val value: String) {
        MEMBER_NICKNAME_ALPHABETICAL("member_nickname_alphabetical"),
    }
}
