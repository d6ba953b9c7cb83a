/*
 * Builds the request for listing one group channel's members. The URL is fixed once, at
 * construction, by URL-encoding the channel URL and substituting it into the members endpoint.
 * Each read of params builds a new map from the stored filters.
 */
package app.query.channel

import api.request.body.ApiEndpoint
import app.bannedusers.MemberListOrders.MemberListOrder
import app.bannedusers.MutedMemberFilter
import app.bannedusers.OperatorFilter
import app.channel.filter.InvitationStatusFilter
import app.util.MapUtils
import app.util.urlEncode
import d.m.a.v.w.inbound.ApiRequest2

/**
 * Params class to produce proper Api query from given filters.
 */
internal class GroupChannelMemberListParams(
    channelUrl: String,
    private val token: String?,
    private val limit: Int,
    private val operatorFilter: OperatorFilter,
    private val mutedMemberFilter: MutedMemberFilter,
    private val order: MemberListOrder,
    private val memberState: InvitationStatusFilter,
    private val nicknameStartsWith: String?
) : ApiRequest2 {

    override val url: String =
        ApiEndpoint.GROUPCHANNELS_CHANNELURL_MEMBERS.publicUrl().format(urlEncode(channelUrl))

    override val isCurrentUserRequired: Boolean = false

    override val params: Map<String, String>
        get() {
            val params = mutableMapOf<String, String>()
            // Token and nickname prefix are nullable, so they go through MapUtils.putIfNotNull;
            // every other filter below is written unconditionally.
            MapUtils.putIfNotNull(params, "token", token)
            params["limit"] = limit.toString()
            params["order"] = order.value
            params["operator_filter"] = operatorFilter.value
            // The muted filter is the one enum here converted by toQueryValue instead of its own
            // value property.
            params["muted_member_filter"] = toQueryValue(mutedMemberFilter)
            params["member_state_filter"] = memberState.value

            MapUtils.putIfNotNull(params, "nickname_startswith", nicknameStartsWith)

            // These three flags are always sent as "true"; no constructor argument controls them.
            params["show_read_receipt"] = "true"
            params["show_delivery_receipt"] = "true"
            params["show_member_is_muted"] = "true"

            return params
        }

}
