package app.params

import app.channel.ChannelTypeFilter
import app.channel.filter.ChannelAccessFilter
import app.channel.filter.ChannelHiddenFilter
import app.channel.filter.ChannelListOrder
import app.channel.filter.FilterOperator
import app.channel.filter.InvitationFilter
import app.channel.filter.SearchFieldType
import app.channel.filter.UnreadFilter
import app.channel.filter.MemberFilter
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import app.util.putValue

/**
 * Defaults ask for 20 channels ordered by latest last message, skipping empty channels and
 * including frozen ones and metadata, with hidden channels left out.
 */
internal class ChannelListQuery constructor(
    internal val order: ChannelListOrder = ChannelListOrder.LATEST_LAST_MESSAGE,
    internal val includeEmpty: Boolean = false,
    internal val includeFrozen: Boolean = true,
    internal val includeMetadata: Boolean = true,
    internal val superChannelFilter: ChannelTypeFilter = ChannelTypeFilter.ALL,
    internal val publicChannelFilter: ChannelAccessFilter = ChannelAccessFilter.ALL,
    internal val unreadChannelFilter: UnreadFilter = UnreadFilter.ALL,
    internal val hiddenChannelFilter: ChannelHiddenFilter = ChannelHiddenFilter.UNHIDDEN,
    internal val myMemberStateFilter: InvitationFilter = InvitationFilter.ALL,
    internal var metaDataOrderKey: String? = null,
    internal val customTypeStartsWith: String? = null,
    internal val channelUrls: List<String>? = null,
    internal val nameContains: String? = null,
    internal val customTypes: List<String>? = null,
    internal val limit: Int = 20
) {
    /**
     * Search, query type and metadata settings have private setters, so only code inside this
     * class, such as copy, assigns them.
     */
    var searchQuery: String? = null
        private set

    // Copied on both write and read so callers never share the stored list.
    var searchFields: List<SearchFieldType>? = null
        private set(value) {
            field = value?.toList()
        }
        get() = field?.toList()

    /**
     * Unlike the fields around it, filter and filterMode are publicly writable.
     */
    var filter: List<String>? = null

    var queryType: FilterOperator = FilterOperator.AND
        private set

    var filterMode: MemberFilter = MemberFilter.ALL

    var metadataKey: String? = null
        private set

    var metadataValueStartsWith: String? = null
        private set

    // Copied on both write and read so callers never share the stored list.
    var metadataValues: List<String>? = null
        private set(value) {
            field = value?.toList()
        }
        get() = field?.toList()

    /**
     * Returns a new query with the chosen constructor fields replaced. The property state set
     * after construction (filter mode, filter, query type, search and metadata fields) always
     * carries over unchanged, since it has no parameters here.
     */
    fun copy(
        order: ChannelListOrder = this.order,
        includeEmpty: Boolean = this.includeEmpty,
        includeFrozen: Boolean = this.includeFrozen,
        includeMetadata: Boolean = this.includeMetadata,
        superChannelFilter: ChannelTypeFilter = this.superChannelFilter,
        publicChannelFilter: ChannelAccessFilter = this.publicChannelFilter,
        unreadChannelFilter: UnreadFilter = this.unreadChannelFilter,
        hiddenChannelFilter: ChannelHiddenFilter = this.hiddenChannelFilter,
        memberStateFilter: InvitationFilter = this.myMemberStateFilter,
        metaDataOrderKey: String? = this.metaDataOrderKey,
        customTypeStartsWith: String? = this.customTypeStartsWith,
        channelUrls: List<String>? = this.channelUrls,
        nameContains: String? = this.nameContains,
        customTypes: List<String>? = this.customTypes,
        limit: Int = this.limit
    ): ChannelListQuery {
        return ChannelListQuery(
            order = order,
            includeEmpty = includeEmpty,
            includeFrozen = includeFrozen,
            includeMetadata = includeMetadata,
            superChannelFilter = superChannelFilter,
            publicChannelFilter = publicChannelFilter,
            unreadChannelFilter = unreadChannelFilter,
            hiddenChannelFilter = hiddenChannelFilter,
            myMemberStateFilter = memberStateFilter,
            metaDataOrderKey = metaDataOrderKey,
            customTypeStartsWith = customTypeStartsWith,
            channelUrls = channelUrls?.toList(),
            nameContains = nameContains,
            customTypes = customTypes?.toList(),
            limit = limit
        ).also { copy ->
            copy.filterMode = this.filterMode
            // The copy gets its own filter list, so changing the copy's list reference later
            // leaves this query untouched; searchFields and metadataValues already copy through
            // their setters.
            copy.filter = this.filter?.toList()
            copy.queryType = this.queryType
            copy.searchQuery = this.searchQuery
            copy.searchFields = this.searchFields?.toList()
            copy.metadataKey = this.metadataKey
            copy.metadataValueStartsWith = this.metadataValueStartsWith
            copy.metadataValues = this.metadataValues?.toList()
        }
    }

    /**
     * Only in nickname-contains mode does the first filter entry count as the nickname term; an
     * empty or null filter list yields null, as does any other mode.
     */
    fun getNicknameContains(): String? {
        return when (filterMode) {
            MemberFilter.MEMBERS_NICKNAME_CONTAINS -> {
                filter?.firstOrNull()
            }
            else -> null
        }
    }

    /**
     * Builds the request parameters. Scalar flags and enum values are always written; the optional
     * strings and lists go through putValue.
     */
    fun toQueryParams(): JsonElement {
        val json = JsonObject()
        json.addProperty("limit", limit)
        json.addProperty("include_empty", includeEmpty)
        json.addProperty("include_frozen", includeFrozen)
        json.addProperty("include_metadata", includeMetadata)
        json.addProperty("order", order.value)
        json.putValue("meta_data_order_key", metaDataOrderKey)
        json.addProperty("filter_mode", filterMode.value)
        json.addProperty("query_type", queryType.value)
        json.putValue("filter", filter)
        json.putValue("search_query", searchQuery)
        json.putValue("search_fields", searchFields?.map { it.value })
        json.putValue("custom_type_starts_with", customTypeStartsWith)
        json.addProperty("member_state", myMemberStateFilter.value)
        json.putValue("channel_urls", channelUrls)
        json.putValue("name_contains", nameContains)
        json.putValue("custom_types", customTypes)

        // The four channel filters are always sent, even at their ALL defaults, so the request
        // states each filter explicitly.
        json.addProperty("super_channel_filter", superChannelFilter.value)
        json.addProperty("public_channel_filter", publicChannelFilter.value)
        json.addProperty("unread_channel_filter", unreadChannelFilter.value)
        json.addProperty("hidden_channel_filter", hiddenChannelFilter.value)

        // Values win over prefix: when metadataKey has both a non-empty metadataValues list and a
        // startswith prefix, only metadata_values is sent. With a key but neither, no metadata
        // fields are sent at all.
        if (metadataKey != null && !metadataValues.isNullOrEmpty()) {
            json.addProperty("metadata_key", metadataKey)
            json.putValue("metadata_values", metadataValues)
        } else if (metadataKey != null && !metadataValueStartsWith.isNullOrEmpty()) {
            json.addProperty("metadata_value_startswith", metadataValueStartsWith)
            json.addProperty("metadata_key", metadataKey)
        }
        return json
    }

    companion object
}
