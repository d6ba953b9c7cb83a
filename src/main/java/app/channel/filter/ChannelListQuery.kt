package app.channel.filter

import app.query.channel.MyGroupChannelListParams
import app.channel.ChannelType
import app.channel.ChannelTypeFilter
import app.channel.GroupChannel
import app.channel.HiddenState
import app.chat.core.AppSession
import app.chat.sender.MemberState
import app.events.JsonAdapter
import app.core.ChatClient
import app.log.Logger
import app.params.ChannelListQueryParams
import app.util.Response
import app.util.getAsOrNull
import app.util.putValue
import com.google.gson.JsonArray
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonPrimitive

/**
 * Holds one paged channel-list query. The filters are read from params once, at construction. The
 * paging cursor (token and hasNext) can change: fetchPage advances it after each successful
 * response, and toJson and SERIALIZER save it so the query can be rebuilt with its position
 * intact.
 */
class ChannelListQuery internal constructor(private val context: AppSession, private val params: ChannelListQueryParams) {

    companion object {
        @JvmStatic
        internal val SERIALIZER: JsonAdapter<ChannelListQuery> = object : JsonAdapter<ChannelListQuery>() {
            override fun fromJsonObject(jsonObject: JsonObject): ChannelListQuery {
                val main = ChatClient.getMainChecked(false)
                return ChannelListQuery(main.context, jsonObject)
            }

            override fun toJsonObject(instance: ChannelListQuery): JsonObject {
                return instance.toJson().asJsonObject
            }
        }

        // Reads the nested "params" object; null when it is missing or not an object.
        private fun parseParams(json: JsonObject): JsonObject? {
            // A missing "params" key returns null, and the JSON constructor then falls back to
            // parsing the whole object as the params.
            return if (json.has("params")) {
                try {
                    when (val element = json["params"]) {
                        is JsonPrimitive -> try {
                            element.asJsonObject
                        } catch (e: Exception) {
                            Logger.dev("Json parse expected : " + JsonObject::class.java.simpleName + ", actual: " + element)
                            null
                        }
                        is JsonObject -> element
                        is JsonArray -> element as JsonObject
                        else -> null
                    }
                } catch (e: Exception) {
                    // Any other exception while reading the element is logged and treated the same
                    // as missing params.
                    Logger.debug(e)
                    null
                }
            } else null
        }
    }

    /**
     * Chooses which member check matches applies. fetchPage sends the enum as the request mode,
     * and the same setting decides whether params.userIds is exposed as exactUserIds or
     * includeUserIds.
     */
    enum class MemberFilter(val value: String) {
        ALL("all"),
        MEMBERS_EXACTLY_IN("members_exactly_in"),
        MEMBERS_NICKNAME_CONTAINS("members_nickname_contains"),
        MEMBERS_INCLUDE_IN("members_include_in");

        companion object {
            /**
             * Compares names without regard to case, and null or unknown input falls back to ALL.
             * For example, "Members_Exactly_In" gives MEMBERS_EXACTLY_IN, while "x" gives ALL.
             */
            fun fromValue(value: String?): MemberFilter {
                MemberFilter.values().forEach {
                    if (it.value.equals(value, ignoreCase = true)) {
                        return it
                    }
                }
                return ALL
            }
        }
    }

    /**
     * Paging cursor sent with each request. It starts empty and is replaced by the response's
     * "next" value after every successful fetchPage.
     */
    var token: String = ""

    /**
     * Starts true. fetchPage sets it to false once a response carries an empty or missing "next",
     * and nothing in fetchPage sets it back to true.
     */
    var hasNext: Boolean = true

    /**
     * Page size sent with every request.
     */
    val limit: Int = params.limit

    val includeEmpty = this.params.includeEmpty
    val includeFrozen = this.params.includeFrozen
    private val includeHidden = this.params.includeHidden
    /**
     * Reads the same params.order as order, and fetchPage sends its value as the request's order.
     */
    val metadataFilter = this.params.order
    val metaDataOrderKey: String? = this.params.metaDataOrderKey
    val order = this.params.order
    private val queryType = this.params.queryType
    private val searchQuery = this.params.searchQuery
    private val _searchFields = this.params.searchFields

    private val customType: String? = this.params.customType
    private val _channelUrls: List<String>? = this.params.channelUrls
    private val channelName = this.params.channelName
    private val _customTypes: List<String>? = this.params.customTypes
    private val channelType: ChannelTypeFilter = this.params.channelType
    private val accessFilter: ChannelAccessFilter = this.params.publicChannelFilter
    private val unreadFilter: UnreadFilter = this.params.unreadChannelFilter
    private val hiddenFilter: ChannelHiddenFilter = this.params.hiddenFilter
    private val memberStateFilter: InvitationFilter = this.params.memberStateFilter

    private val metadataKey: String? = this.params.metadataKey
    private val _metadataValues: List<String>? = this.params.metadataValues
    private val metadataValueStartsWith: String? = this.params.metadataValueStartsWith
    private val nicknameFilter: String? = this.params.nicknameFilter

    /**
     * Backing field for isLoading, which reads it under the object's lock.
     */
    private var loading = false

    /**
     * Params come from the nested "params" object when it is present, otherwise from the top-level
     * object itself. A missing token becomes "" and a missing has_next becomes true, so a restored
     * query without a cursor starts from the first page.
     */
    constructor(context: AppSession, obj: JsonObject) : this(context, ChannelListQueryParams.fromJson(parseParams(obj) ?: obj)) {
        this.token = obj.getAsOrNull<String>("token") ?: ""
        this.hasNext = obj.getAsOrNull<Boolean>("has_next") ?: true
    }

    /**
     * Checks a channel locally against the same filters that fetchPage sends to the server. The
     * checks run in a fixed order: the first one that fails logs its reason and returns false, and
     * a channel that passes them all returns true.
     */
    internal fun matches(channel: GroupChannel): Boolean {
        // A channel counts as empty when it has no last message.
        if (!this.includeEmpty && channel.lastMessage == null) {
            Logger.dev("++ Channel's empty state doesn't match")
            return false
        }

        if (!this.includeFrozen && channel.isFrozen) {
            Logger.dev("++ Channel's frozen state doesn't match")
            return false
        }

        if (this.channelType == ChannelTypeFilter.SUPER_CHANNEL_ONLY && !channel.isSuper) {
            Logger.dev("++ super channel filter isn't match. filter =" + this.channelType + ", current is NOT super channel")
            return false
        }

        if (this.channelType == ChannelTypeFilter.NONSUPER_CHANNEL_ONLY && channel.isSuper) {
            Logger.dev("++ super channel filter isn't match. filter =" + this.channelType + ", current is a super channel")
            return false
        }

        if (this.channelType == ChannelTypeFilter.BROADCAST_CHANNEL_ONLY && !channel.isBroadcast) {
            Logger.dev("++ super channel filter isn't match. filter =" + this.channelType + ", current is NOT broadcast channel")
            return false
        }

        if (this.accessFilter == ChannelAccessFilter.PUBLIC && !channel.isPublic) {
            Logger.dev("++ public channel filter isn't match. filter =" + this.accessFilter + ", current is NOT a public channel")
            return false
        }

        if (this.accessFilter == ChannelAccessFilter.PRIVATE && channel.isPublic) {
            Logger.dev("++ public channel filter isn't match. filter =" + this.accessFilter + ", current is a public channel")
            return false
        }

        // A public channel the current user has not joined is rejected whatever the filters are.
        if (channel.isPublic && channel.myMemberState === MemberState.NONE) {
            Logger.dev("++ not a member of the public channel. channel is public, but my member state=" + channel.myMemberState)
            return false
        }

        // Exact match on the channel url: the filter "abc" matches only a channel whose url is "abc".
        // An empty list matches nothing.
        if (this.channelUrls != null && this.channelUrls!!.none { url -> channel.url == url }) {
            Logger.dev("++ channel urls filter isn't match. ")
            return false
        }

        // Prefix match on the custom type, so the filter "sup" accepts "support". A channel with
        // no custom type never passes.
        if (this.customType != null && channel.customType?.startsWith(this.customType) != true) {
            Logger.dev("++ custom type startsWith filter isn't match. ")
            return false
        }

        // Exact match against any listed type. The list holds non-null strings, so a channel with
        // no custom type fails.
        if (this.customTypes != null && this.customTypes!!.none { type -> type == channel.customType }) {
            Logger.dev("++ custom types filter isn't match. ")
            return false
        }

        // Member ids are collected once and shared by the member checks below.
        val userIds = channel.members.map { member -> member.userId }

        when (this.params.memberFilter) {
            MemberFilter.MEMBERS_EXACTLY_IN -> {
                // The comparison is between sets, so order and duplicates are ignored: ids [a, b,
                // b] accept a channel whose members are b and a, but not one with members a, b and
                // c.
                if (this.exactUserIds != null && exactUserIds!!.toSet() != userIds.toSet()) {
                    Logger.dev("++ user ids exact filter isn't match. ")
                    return false
                }
            }
            MemberFilter.MEMBERS_NICKNAME_CONTAINS -> {
                // Passes when at least one member's nickname contains the filter, ignoring case.
                if (nicknameFilter != null && channel.members.map { member -> member.nickname }
                        .none { name -> name.contains(nicknameFilter, ignoreCase = true) }) {
                    Logger.dev("++ nickname contains filter isn't match. ")
                    return false
                }
            }
            // AND requires every listed id to be a member, while OR requires at least one. For ids
            // [a, c] and members [a, b], AND fails because c is missing, and OR passes because of
            // a. Any other query type skips the check.
            MemberFilter.MEMBERS_INCLUDE_IN -> when (this.queryType) {
                FilterOperator.AND -> if (this.includeUserIds != null && includeUserIds!!.any { id -> !userIds.contains(id) }) {
                    Logger.dev("++ user ids include filter isn't match. query type : " + queryType + ", userIdsIncludeFilter =" + includeUserIds)
                    return false
                }
                FilterOperator.OR -> if (this.includeUserIds != null && includeUserIds!!.none { id -> userIds.contains(id) }) {
                    Logger.dev("++ user ids include filter isn't match. query type : " + queryType + ", userIdsIncludeFilter =" + includeUserIds)
                    return false
                }
                else -> {
                }
            }
            else -> {
            }
        }

        // Substring match on the channel name, ignoring case.
        if (this.channelName != null && !channel.name.contains(channelName, ignoreCase = true)) {
            Logger.dev("++ channel name contains filter isn't match. ")
            return false
        }

        // Whether the current user's member state fits the invitation filter is decided by
        // MemberState.matches.
        if (!channel.myMemberState.matches(this.memberStateFilter)) {
            Logger.dev("++ member state filter isn't match. memberState=%s, memberStateFilter=%s", channel.myMemberState, this.memberStateFilter)
            return false
        }

        // The metadata check applies only when a key is set. A values list takes priority over a
        // prefix, a key with neither imposes no check, and a channel without that key fails either
        // check.
        if (this.metadataKey != null) {
            val metadataValue = channel.metaData[this.metadataKey]
            if (this.metadataValues != null) {
                if (metadataValue == null || !metadataValues!!.contains(metadataValue)) {
                    Logger.dev("++ channel metadata values doesn't match. " +
                            "metadataKey=" + this.metadataKey + ", " +
                            "metadataValues=" + this.metadataValues + ", " +
                            "channel metadataValue=" + metadataValue)
                    return false
                }
            } else if (this.metadataValueStartsWith != null) {
                if (metadataValue == null || !metadataValue.startsWith(this.metadataValueStartsWith)) {
                    Logger.dev("++ channel metadata value startWith doesn't match. " +
                            "metadataKey=" + this.metadataKey + ", " +
                            "metadataValueStartsWith=" + this.metadataValueStartsWith + ", " +
                            "channel metadataValue=" + metadataValue)
                    return false
                }
            }
        }

        // The two auto-unhide filters require both that the channel is hidden and that its hidden
        // state is the same one. Filter values not listed here skip the check.
        when (this.hiddenFilter) {
            ChannelHiddenFilter.HIDDEN -> if (!channel.isHidden) {
                Logger.dev("++ hidden channel filter doesn't match. filter=" + this.hiddenFilter + ", current is NOT a hidden channel")
                return false
            }
            ChannelHiddenFilter.UNHIDDEN -> if (channel.isHidden) {
                Logger.dev("++ hidden channel filter doesn't match. filter=" + this.hiddenFilter + ", current is a hidden channel")
                return false
            }
            ChannelHiddenFilter.HIDDEN_ALLOW_AUTO_UNHIDE -> if (!(channel.isHidden &&
                            channel.hiddenState === HiddenState.HIDDEN_ALLOW_AUTO_UNHIDE)
            ) {
                Logger.dev("++ hidden channel filter doesn't match. filter=" + this.hiddenFilter +
                        ", current is hidden=" + channel.isHidden +
                        ", hiddenState=" + channel.hiddenState)
                return false
            }
            ChannelHiddenFilter.HIDDEN_PREVENT_AUTO_UNHIDE -> if (!(channel.isHidden &&
                            channel.hiddenState === HiddenState.HIDDEN_PREVENT_AUTO_UNHIDE)
            ) {
                Logger.dev("++ hidden channel filter doesn't match. filter=" + this.hiddenFilter +
                        ", current is hidden=" + channel.isHidden +
                        ", hiddenState=" + channel.hiddenState)
                return false
            }
            else -> {
            }
        }

        // Each listed field must match on its own, so listing both CHANNEL_NAME and
        // MEMBER_NICKNAME requires the name and some member's nickname to each contain the query.
        // If either the fields or the query is null, the search is skipped.
        val searchFields = this.searchFields
        if (searchFields != null && this.searchQuery != null) {
            for (searchField in searchFields) {
                when (searchField) {
                    SearchFieldType.CHANNEL_NAME -> if (!channel.name.contains(searchQuery, ignoreCase = true)) {
                        Logger.dev("++ search filter doesn't match. searchField = " + searchField + ", query = " + searchQuery + ", channel name = " + channel.name)
                        return false
                    }
                    SearchFieldType.MEMBER_NICKNAME -> if (channel.members.map { member -> member.nickname }
                                    .none { name -> name.contains(searchQuery, true) }) {
                        Logger.dev("++ search filter doesn't match. searchField = " + searchField + ", query = " + searchQuery + " and member doesn't exist")
                        return false
                    }
                    else -> {
                    }
                }
            }
        }

        // Passes only when the channel has at least one unread message.
        if (this.unreadFilter === UnreadFilter.UNREAD_MESSAGE && channel.unreadMessageCount <= 0) {
            Logger.dev("++ unread channel filter doesn't match. filter = " + this.unreadFilter + ", unreadMessageCount = " + channel.unreadMessageCount)
            return false
        }

        // Every filter passed.
        return true
    }

    /**
     * Builds a new query from a copy of the given params, or of this query's own params by
     * default. It carries over the current token and hasNext so paging can go on from the same
     * position.
     */
    fun copyWithParams(params: ChannelListQueryParams = this.params): ChannelListQuery {
        val result = ChannelListQuery(context, params.copy())
        result.token = this.token
        result.hasNext = this.hasNext

        return result
    }

    /**
     * Each getter returns a fresh copy, so callers cannot change the lists that matches and
     * fetchPage use.
     */
    val channelUrls: List<String>?
        get() = if (this._channelUrls == null) null else this._channelUrls.toList()
    val customTypes: List<String>?
        get() = if (this._customTypes == null) null else this._customTypes.toList()
    val metadataValues: List<String>?
        get() = if (this._metadataValues == null) null else this._metadataValues.toList()
    val searchFields: List<SearchFieldType>?
        get() = if (this._searchFields == null) null else this._searchFields.toList()

    /**
     * Non-null only in MEMBERS_EXACTLY_IN mode. includeUserIds below reads the same
     * params.userIds, but only in MEMBERS_INCLUDE_IN mode, so at most one of the two is ever
     * non-null.
     */
    val exactUserIds: List<String>?
        get() = if (this.params.memberFilter == MemberFilter.MEMBERS_EXACTLY_IN && this.params.userIds != null)
            this.params.userIds?.toList() else null

    val includeUserIds: List<String>?
        get() = if (this.params.memberFilter == MemberFilter.MEMBERS_INCLUDE_IN && this.params.userIds != null)
            this.params.userIds?.toList() else null

    /**
     * Read under the instance lock, so a reader on another thread sees the latest value written
     * under that lock.
     */
    @get:Synchronized
    val isLoading: Boolean
        get() = loading

    @Throws(Exception::class)
    fun fetchPage(reset: Boolean = true): List<GroupChannel> {
        Logger.dev(">> GroupChannelListQuery::nextBlocking()")

        val request = MyGroupChannelListParams(
                token = token,
                limit = limit,
                showEmpty = includeEmpty,
                showFrozen = includeFrozen,
                order = metadataFilter.value,
                metadataOrderKey = metaDataOrderKey,
                mode = params.memberFilter,
                userIds = params.userIds,
                queryType = queryType,
                searchQuery = searchQuery,
                searchFields = searchFields,
                customTypeStartsWith = customType,
                memberState = memberStateFilter.value,
                channelUrls = channelUrls,
                nameContains = channelName,
                customTypes = customTypes,
                showMetadata = params.includeMetadata,
                superChannelFilter = channelType,
                publicChannelFilter = accessFilter,
                unreadChannelFilter = unreadFilter,
                hiddenChannelFilter = hiddenFilter,
                metadataKey = metadataKey,
                metadataValues = metadataValues,
                metadataValueStartsWith = metadataValueStartsWith,
                currentUser = context.subscription,
                isCurrentUserRequired = reset)

        val future = context.requestQueue.send(request)
        return when (val response = future.get()) {
            is Response.Success -> {
                val result = response.value as JsonObject

                // A missing "next" is read as "". That sets hasNext to false and also stores the
                // empty value as the token.
                val next: String = result.getAsOrNull<String>("next") ?: ""
                if (next.isEmpty()) {
                    hasNext = false
                }
                token = next

                // The response timestamp may be absent, and whatever value was read, null
                // included, is written into each channel object before the channels are created.
                val ts: Long? = result.getAsOrNull<Long>("ts")

                // Entries that are not JSON objects are dropped, and a missing "channels" array
                // gives an empty page.
                val jsons = result.getAsOrNull<JsonArray>("channels")
                        ?.map { it.getAsOrNull<JsonObject>() }
                        ?.filterNotNull() ?: emptyList()

                jsons.forEach { it.putValue("ts", ts) }

                // The channel manager builds the channel objects, and only those that are
                // GroupChannel instances are returned.
                context.channelManager
                        .createChannels(jsons, ChannelType.GROUP)
                        .filterIsInstance<GroupChannel>()
            }
            is Response.Failure -> throw response.error
        }
    }

    /**
     * Writes the shape the JSON constructor reads back: "token" and "has_next" at the top level,
     * with the filters nested under "params", which parseParams unwraps.
     */
    fun toJson(): JsonElement {
        val json = JsonObject()
        json.addProperty("token", this.token)
        json.addProperty("has_next", this.hasNext)
        json.add("params", params.toQueryParams())
        return json
    }

}
