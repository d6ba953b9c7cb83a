package app.params

import app.bannedusers.MemberListOrders
import app.bannedusers.MutedMemberFilter
import app.bannedusers.OperatorFilter
import app.channel.filter.InvitationStatusFilter

/**
 * Holds member-list query options; every field has a default, so an empty constructor lists
 * members alphabetically by nickname, unfiltered, with a limit of 20.
 */
data class MemberListQueryParams(
    val order: MemberListOrders.MemberListOrder = MemberListOrders.MemberListOrder.MEMBER_NICKNAME_ALPHABETICAL, // Default order
    val operatorFilter: OperatorFilter = OperatorFilter.ALL, // Default operator filter
    var mutedMemberFilter: MutedMemberFilter = MutedMemberFilter.ALL, // Default muted member filter
    val memberStateFilter: InvitationStatusFilter = InvitationStatusFilter.ALL, // Default member state filter
    var nicknameStartsWithFilter: String? = null, // Optional nickname filter
    var limit: Int = 20, // Default limit
)
