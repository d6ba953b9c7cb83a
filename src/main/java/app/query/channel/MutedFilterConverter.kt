/*
 * Maps each MutedMemberFilter constant to the lowercase string sent as muted_member_filter in
 * member list queries.
 */
package app.query.channel

import app.bannedusers.MutedMemberFilter

fun toQueryValue(filter: MutedMemberFilter): String = mutedFilterToQueryValue(filter)

private fun mutedFilterToQueryValue(filter: MutedMemberFilter): String {
    return when (filter) {
        MutedMemberFilter.ALL -> "all"
        MutedMemberFilter.MUTED -> "muted"
        MutedMemberFilter.UNMUTED -> "unmuted"
    }
}
