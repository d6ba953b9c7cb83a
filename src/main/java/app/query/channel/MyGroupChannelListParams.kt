/*
 * Builds the request for the current user's group channel list. The endpoint path is formatted
 * once, at construction, with currentUser's id. Single-valued filters go into params and
 * list-valued filters into multiParams; both are rebuilt from the constructor values on every
 * read. Several entries are sent only together with another setting: user ids need a member mode
 * other than ALL, metadata values and the value prefix need metadataKey, query_type needs
 * MEMBERS_INCLUDE_IN, and metadata_order_key needs the metadata ordering.
 */
package app.query.channel

import api.request.body.ApiEndpoint
import app.channel.ChannelTypeFilter
import app.channel.filter.ChannelAccessFilter
import app.channel.filter.ChannelHiddenFilter
import app.channel.filter.ChannelListQuery
import app.channel.filter.FilterOperator
import app.channel.filter.SearchFieldType
import app.channel.filter.UnreadFilter
import app.chat.sender.User
import app.util.MapUtils
import d.m.a.v.w.inbound.ApiRequest2
import net.ws.client.ClientType

/**
 * Params class for the my group channel list request.
 * Produces proper api query.
 */
internal class MyGroupChannelListParams(
    private val token: String,
    private val limit: Int,
    private val showEmpty: Boolean,
    private val showFrozen: Boolean,
    private val order: String,
    private val metadataOrderKey: String?,
    private val mode: ChannelListQuery.MemberFilter,
    private val userIds: List<String>?,
    private val queryType: FilterOperator,
    private val searchQuery: String?,
    private val searchFields: List<SearchFieldType>?,
    private val customTypeStartsWith: String?,
    private val memberState: String,
    private val channelUrls: List<String>?,
    private val nameContains: String?,
    private val customTypes: List<String>?,
    private val showMetadata: Boolean,
    private val superChannelFilter: ChannelTypeFilter,
    private val publicChannelFilter: ChannelAccessFilter,
    private val unreadChannelFilter: UnreadFilter,
    private val hiddenChannelFilter: ChannelHiddenFilter,
    private val metadataKey: String?,
    private val metadataValues: List<String>?,
    private val metadataValueStartsWith: String?,
    private val currentUser: User?,
    override val isCurrentUserRequired: Boolean
) : ApiRequest2 {

    /**
     * The path is filled with the user id of currentUser.
     */
    override val url: String = ApiEndpoint.USERS_USERID_MYGROUPCHANNELS
        .publicUrl().format(currentUser?.userId)

    override val okHttpType: ClientType = ClientType.DEFAULT

    override val multiParams: Map<String, Collection<String>>
        get() {
            val multiParams = mutableMapOf<String, Collection<String>>()

            // The member mode picks the key under which userIds are sent; ALL maps to no key, so
            // any given userIds are dropped in that mode.
            val multiKey: String? = when (mode) {
                ChannelListQuery.MemberFilter.ALL -> null

                ChannelListQuery.MemberFilter.MEMBERS_EXACTLY_IN -> "members_exactly_in"
                ChannelListQuery.MemberFilter.MEMBERS_NICKNAME_CONTAINS -> "members_nickname_contains"
                ChannelListQuery.MemberFilter.MEMBERS_INCLUDE_IN -> "members_include_in"
            }

            // A null or empty id list adds nothing, even when a mode key exists.
            if (multiKey != null && !userIds.isNullOrEmpty()) {
                multiParams[multiKey] = userIds
            }

            if (!channelUrls.isNullOrEmpty()) {
                multiParams["channel_urls"] = channelUrls
            }

            if (!customTypes.isNullOrEmpty()) {
                multiParams["custom_types"] = customTypes
            }

            // Metadata values are only meaningful against a key, so they are omitted when
            // metadataKey is null, even if values were supplied.
            if (metadataKey != null && !metadataValues.isNullOrEmpty()) {
                multiParams["metadata_values"] = metadataValues
            }

            return multiParams
        }

    override val user: User?
        get() = currentUser

    override val params: Map<String, String>
        get() {
            val params = mutableMapOf<String, String>()

            // Unlike the member list request, the token here is non-null and always sent.
            params["token"] = token
            params["limit"] = limit.toString()
            params["show_read_receipt"] = "true"
            params["show_delivery_receipt"] = "true"
            params["show_member"] = "true"
            params["show_empty"] = showEmpty.toString()
            params["show_frozen"] = showFrozen.toString()
            params["show_metadata"] = showMetadata.toString()
            params["distinct_mode"] = "all"
            params["order"] = order

            // The order key is added only for this exact order string; with any other order a
            // supplied metadataOrderKey is ignored.
            if (order == "metadata_value_alphabetical") {
                MapUtils.putIfNotNull(params, "metadata_order_key", metadataOrderKey)
            }

            MapUtils.putIfNotNull(params, "custom_type_startswith", customTypeStartsWith)
            params["member_state_filter"] = memberState

            MapUtils.putIfNotNull(params, "name_contains", nameContains)

            // AND/OR only applies to the include-in match, so query_type is left out for every
            // other member mode.
            if (mode == ChannelListQuery.MemberFilter.MEMBERS_INCLUDE_IN) {
                val query_type = when (queryType) {
                    FilterOperator.AND -> "AND"
                    FilterOperator.OR -> "OR"
                }
                params["query_type"] = query_type
            }

            MapUtils.putIfNotNull(params, "search_query", searchQuery)

            // Fields are emitted in a fixed order regardless of list order, and duplicates
            // collapse because each type is checked once with contains; for example
            // [MEMBER_NICKNAME, CHANNEL_NAME, MEMBER_NICKNAME] yields
            // "channel_name,member_nickname".
            if (searchFields != null) {
                val fields = mutableListOf<String>()
                if (searchFields.contains(SearchFieldType.CHANNEL_NAME)) {
                    fields.add("channel_name")
                }
                if (searchFields.contains(SearchFieldType.MEMBER_NICKNAME)) {
                    fields.add("member_nickname")
                }
                // The predicate keeps an empty or unmatched search field list from producing an
                // empty search_fields entry.
                MapUtils.putIf(params, "search_fields",
                    fields.joinToString(separator = ",")
                ) { fields.isNotEmpty() }
            }

            // The super channel filter is read through getValue() while the other three filters
            // use a value property; all four are added through putIfNotNull.
            MapUtils.putIfNotNull(params, "super_mode", superChannelFilter.getValue())
            MapUtils.putIfNotNull(params, "public_mode", publicChannelFilter.value)
            MapUtils.putIfNotNull(params, "unread_filter", unreadChannelFilter.value)
            MapUtils.putIfNotNull(params, "hidden_mode", hiddenChannelFilter.value)
            MapUtils.putIfNotNull(params, "metadata_key", metadataKey)

            // As with metadata_values, the value prefix requires metadataKey, and an empty prefix
            // is skipped just like null.
            if (metadataKey != null) {
                if (!metadataValueStartsWith.isNullOrEmpty()) {
                    params["metadata_value_startswith"] = metadataValueStartsWith
                }
            }

            return params
        }

}
