/*
 * Holds the options for a channel list query, turns them into a flat JSON object of snake_case
 * keys with toQueryParams, and rebuilds an instance from such an object with fromJson. The options
 * come in two groups: constructor values, mostly read-only, and properties assigned after
 * construction, several of them with private setters that only copy and fromJson use. Both copy
 * and fromJson build through the constructor and then assign the second group, so a new property
 * of that group has to be added in both places. toQueryParams and fromJson use the same key names
 * and the same metadata rule: a key goes with non-empty values or else a non-empty prefix, values
 * first.
 */
package app.params

import app.channel.ChannelTypeFilter
import app.channel.filter.ChannelAccessFilter
import app.channel.filter.ChannelHiddenFilter
import app.channel.filter.ChannelListOrder
import app.channel.filter.FilterOperator
import app.channel.filter.InvitationFilter
import app.channel.filter.SearchFieldType
import app.channel.filter.UnreadFilter
import app.channel.filter.ChannelListQuery.MemberFilter
import com.google.gson.JsonArray
import com.google.gson.JsonNull
import com.google.gson.JsonPrimitive
import app.log.Logger
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import app.util.putValue

/**
 * The defaults here match the fallbacks fromJson uses for limit (20), includeEmpty (false),
 * includeFrozen and includeMetadata (true), so a JSON object without one of those keys gives the
 * same value as leaving the argument out. metaDataOrderKey is the only var among the constructor
 * parameters, so it alone can be changed after construction.
 */
class ChannelListQueryParams constructor(
    val order: ChannelListOrder = ChannelListOrder.LATEST_LAST_MESSAGE,
    val includeEmpty: Boolean = false,
    val includeFrozen: Boolean = true,
    val includeMetadata: Boolean = true,
    val channelType: ChannelTypeFilter = ChannelTypeFilter.ALL,
    val publicChannelFilter: ChannelAccessFilter = ChannelAccessFilter.ALL,
    val unreadChannelFilter: UnreadFilter = UnreadFilter.ALL,
    val hiddenFilter: ChannelHiddenFilter = ChannelHiddenFilter.UNHIDDEN,
    val memberStateFilter: InvitationFilter = InvitationFilter.ALL,
    var metaDataOrderKey: String? = null,
    val customType: String? = null,
    val channelUrls: List<String>? = null,
    val channelName: String? = null,
    val customTypes: List<String>? = null,
    val limit: Int = 20
) {
    /**
     * Written as "search_query"; because the setter is private, only copy and fromJson inside this
     * class assign it.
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
     * Sent under the key "filter". With MEMBERS_NICKNAME_CONTAINS its first entry is also read by
     * nicknameFilter. The setter is public and stores the list as given, without the copy that
     * searchFields makes.
     */
    var userIds: List<String>? = null

    /**
     * Written as "query_type"; stays AND unless copy or fromJson sets it.
     */
    var queryType: FilterOperator = FilterOperator.AND
        private set

    /**
     * Written as "filter_mode"; it also decides whether nicknameFilter reads anything from
     * userIds.
     */
    var memberFilter: MemberFilter = MemberFilter.ALL

    /**
     * Reaches the JSON only together with non-empty metadataValues or a non-empty
     * metadataValueStartsWith; on its own toQueryParams drops it.
     */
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
     * Works like a data class copy: any argument not passed keeps this instance's value. Lists,
     * whether passed in or kept, go through toList, so a later change to a list the original holds
     * does not show in the copy.
     */
    fun copy(
        order: ChannelListOrder = this.order,
        includeEmpty: Boolean = this.includeEmpty,
        includeFrozen: Boolean = this.includeFrozen,
        includeMetadata: Boolean = this.includeMetadata,
        channelType: ChannelTypeFilter = this.channelType,
        publicChannelFilter: ChannelAccessFilter = this.publicChannelFilter,
        unreadChannelFilter: UnreadFilter = this.unreadChannelFilter,
        hiddenFilter: ChannelHiddenFilter = this.hiddenFilter,
        memberStateFilter: InvitationFilter = this.memberStateFilter,
        metaDataOrderKey: String? = this.metaDataOrderKey,
        customType: String? = this.customType,
        channelUrls: List<String>? = this.channelUrls,
        channelName: String? = this.channelName,
        customTypes: List<String>? = this.customTypes,
        limit: Int = this.limit
    ): ChannelListQueryParams {
        return ChannelListQueryParams(
            order = order,
            includeEmpty = includeEmpty,
            includeFrozen = includeFrozen,
            includeMetadata = includeMetadata,
            channelType = channelType,
            publicChannelFilter = publicChannelFilter,
            unreadChannelFilter = unreadChannelFilter,
            hiddenFilter = hiddenFilter,
            memberStateFilter = memberStateFilter,
            metaDataOrderKey = metaDataOrderKey,
            customType = customType,
            channelUrls = channelUrls?.toList(),
            channelName = channelName,
            customTypes = customTypes?.toList(),
            limit = limit
        ).also { copy ->
            copy.memberFilter = this.memberFilter
            // The non-constructor properties are copied from this and cannot be overridden through
            // copy's arguments; their private setters are reachable here because the code runs
            // inside the class.
            copy.userIds = this.userIds?.toList()
            copy.queryType = this.queryType
            copy.searchQuery = this.searchQuery
            copy.searchFields = this.searchFields?.toList()
            copy.metadataKey = this.metadataKey
            copy.metadataValueStartsWith = this.metadataValueStartsWith
            copy.metadataValues = this.metadataValues?.toList()
        }
    }

    /**
     * Only the first entry of userIds counts: with MEMBERS_NICKNAME_CONTAINS and userIds ["ann",
     * "bob"] this gives "ann"; with a null or empty list it gives null, and under any other member
     * filter it is null.
     */
    val nicknameFilter: String?
        get() = when (memberFilter) {
            MemberFilter.MEMBERS_NICKNAME_CONTAINS -> {
                userIds?.firstOrNull()
            }
            else -> null
        }

    /** Whether hidden channels are asked for at all. */
    val includeHidden: Boolean
        get() = hiddenFilter != ChannelHiddenFilter.UNHIDDEN

    /**
     * Builds a new JsonObject on each call. Non-null fields and enums always go in through
     * addProperty, while nullable strings and lists go through putValue. The declared return type
     * is JsonElement, but the value is always this JsonObject.
     */
    fun toQueryParams(): JsonElement {
        val json = JsonObject()
        // Written unchanged; nothing here checks the range, so 0 or a negative limit is sent as
        // is.
        json.addProperty("limit", limit)
        json.addProperty("include_empty", includeEmpty)
        json.addProperty("include_frozen", includeFrozen)
        json.addProperty("include_metadata", includeMetadata)
        // fromJson reads this back through ChannelListOrder.fromValue, so value and fromValue have
        // to stay inverse of each other for a round trip to keep the order.
        json.addProperty("order", order.value)
        json.putValue("meta_data_order_key", metaDataOrderKey)
        json.addProperty("filter_mode", memberFilter.value)
        json.addProperty("query_type", queryType.value)
        // userIds is sent under "filter", and fromJson reads that same key back into userIds.
        json.putValue("filter", userIds)
        json.putValue("search_query", searchQuery)
        // Each search field is sent as its value; the getter already hands over a copy, so mapping
        // it cannot touch the stored list.
        json.putValue("search_fields", searchFields?.map { it.value })
        json.putValue("custom_type_starts_with", customType)
        json.addProperty("member_state", memberStateFilter.value)
        json.putValue("channel_urls", channelUrls)
        json.putValue("name_contains", channelName)
        json.putValue("custom_types", customTypes)

        // channelType is written with getValue() rather than a value property, under
        // "super_channel_filter", and fromJson reads it back with ChannelTypeFilter.fromValue.
        json.addProperty("super_channel_filter", channelType.getValue())
        json.addProperty("public_channel_filter", publicChannelFilter.value)
        json.addProperty("unread_channel_filter", unreadChannelFilter.value)
        json.addProperty("hidden_channel_filter", hiddenFilter.value)

        // Values take precedence over the prefix. Key "color" with values ["red"] and prefix "r"
        // sends metadata_key and metadata_values only. Key "color" with empty values and prefix
        // "r" sends metadata_key and metadata_value_startswith. A key with neither, or values
        // without a key, sends no metadata keys at all.
        if (metadataKey != null && !metadataValues.isNullOrEmpty()) {
            json.addProperty("metadata_key", metadataKey)
            json.putValue("metadata_values", metadataValues)
        } else if (metadataKey != null && !metadataValueStartsWith.isNullOrEmpty()) {
            json.addProperty("metadata_value_startswith", metadataValueStartsWith)
            json.addProperty("metadata_key", metadataKey)
        }
        return json
    }

    companion object {
        /**
         * Reads each key in its own try block, so a parse failure in one field is logged and the
         * remaining fields are still read. A missing key, a JSON null or a value of the wrong type
         * leaves that field at its fallback. The blocks differ only in key, target type and
         * fallback.
         */
        fun fromJson(obj: JsonObject): ChannelListQueryParams {
            // In every block below an object or array that does not match the wanted
            // type fails its cast and the exception is logged as a debug message.
            var limit = 20
            if (obj.has("limit")) {
                try {
                    // A JsonNull value matches no branch, so the variable keeps its default and
                    // nothing is logged; the same holds in every block below.
                    when (val el = obj.get("limit")) {
                        is JsonPrimitive -> try {
                            // Gson's asInt also accepts a numeric string, so "30" gives 30, while
                            // "abc" throws, logs an error and leaves the limit at 20.
                            limit = el.asInt
                        } catch (e: Exception) {
                            Logger.error("Json parse expected : ${Int::class.javaObjectType.simpleName}, actual: $el")
                        }
                        is JsonObject, is JsonArray -> limit = el as Int
                    }
                } catch (e: Exception) { Logger.debug(e) }
            }

            var includeEmpty = false
            if (obj.has("include_empty")) {
                try {
                    when (val el = obj.get("include_empty")) {
                        is JsonPrimitive -> try {
                            // For a string primitive, Gson's asBoolean parses the text, so "true"
                            // in any letter case gives true and any other text or a number gives
                            // false without an error.
                            includeEmpty = el.asBoolean
                        } catch (e: Exception) {
                            Logger.error("Json parse expected : ${Boolean::class.javaObjectType.simpleName}, actual: $el")
                        }
                        is JsonObject, is JsonArray -> includeEmpty = el as Boolean
                    }
                } catch (e: Exception) { Logger.debug(e) }
            }

            var includeFrozen = true
            if (obj.has("include_frozen")) {
                try {
                    when (val el = obj.get("include_frozen")) {
                        is JsonPrimitive -> try {
                            includeFrozen = el.asBoolean
                        } catch (e: Exception) {
                            Logger.error("Json parse expected : ${Boolean::class.javaObjectType.simpleName}, actual: $el")
                        }
                        is JsonObject, is JsonArray -> includeFrozen = el as Boolean
                    }
                } catch (e: Exception) { Logger.debug(e) }
            }

            var includeMetadata = true
            if (obj.has("include_metadata")) {
                try {
                    when (val el = obj.get("include_metadata")) {
                        is JsonPrimitive -> try {
                            includeMetadata = el.asBoolean
                        } catch (e: Exception) {
                            Logger.error("Json parse expected : ${Boolean::class.javaObjectType.simpleName}, actual: $el")
                        }
                        is JsonObject, is JsonArray -> includeMetadata = el as Boolean
                    }
                } catch (e: Exception) { Logger.debug(e) }
            }

            var orderValue: String? = null
            if (obj.has("order")) {
                try {
                    when (val el = obj.get("order")) {
                        is JsonPrimitive -> try {
                            // asString on a number or boolean primitive returns its text, so
                            // "order": 5 becomes "5" and is passed to fromValue like any other
                            // string.
                            orderValue = el.asString
                        } catch (e: Exception) {
                            Logger.error("Json parse expected : ${String::class.java.simpleName}, actual: $el")
                        }
                        is JsonObject, is JsonArray -> orderValue = el as String
                    }
                } catch (e: Exception) { Logger.debug(e) }
            }
            // fromValue gets null when the key is missing, null or of the wrong type, so whatever
            // it returns for null is the order used in those cases.
            val order = ChannelListOrder.fromValue(orderValue)

            var metaDataOrderKey: String? = null
            if (obj.has("meta_data_order_key")) {
                try {
                    when (val el = obj.get("meta_data_order_key")) {
                        is JsonPrimitive -> try {
                            metaDataOrderKey = el.asString
                        } catch (e: Exception) {
                            Logger.error("Json parse expected : ${String::class.java.simpleName}, actual: $el")
                        }
                        is JsonObject, is JsonArray -> metaDataOrderKey = el as String
                    }
                } catch (e: Exception) { Logger.debug(e) }
            }

            var filterModeValue: String? = null
            if (obj.has("filter_mode")) {
                try {
                    when (val el = obj.get("filter_mode")) {
                        is JsonPrimitive -> try {
                            filterModeValue = el.asString
                        } catch (e: Exception) {
                            Logger.error("Json parse expected : ${String::class.java.simpleName}, actual: $el")
                        }
                        is JsonObject, is JsonArray -> filterModeValue = el as String
                    }
                } catch (e: Exception) { Logger.debug(e) }
            }
            // The result becomes memberFilter, which controls whether nicknameFilter reads
            // userIds.
            val filterMode = MemberFilter.fromValue(filterModeValue)

            var queryTypeValue: String? = null
            if (obj.has("query_type")) {
                try {
                    when (val el = obj.get("query_type")) {
                        is JsonPrimitive -> try {
                            queryTypeValue = el.asString
                        } catch (e: Exception) {
                            Logger.error("Json parse expected : ${String::class.java.simpleName}, actual: $el")
                        }
                        is JsonObject, is JsonArray -> queryTypeValue = el as String
                    }
                } catch (e: Exception) { Logger.debug(e) }
            }
            val queryType = FilterOperator.fromValue(queryTypeValue)

            var filterArray: JsonArray? = null
            if (obj.has("filter")) {
                try {
                    when (val el = obj.get("filter")) {
                        is JsonPrimitive -> try {
                            // asJsonArray throws on a primitive, so "filter": "u1" is logged as an
                            // error and userIds stays null rather than becoming a one-element
                            // list.
                            filterArray = el.asJsonArray
                        } catch (e: Exception) {
                            Logger.error("Json parse expected : ${JsonArray::class.java.simpleName}, actual: $el")
                        }
                        is JsonObject -> filterArray = el as JsonArray
                        is JsonArray -> filterArray = el
                    }
                } catch (e: Exception) { Logger.debug(e) }
            }
            // Elements are read one by one: ["u1", null, 7] gives ["u1", "7"]. The null is dropped
            // silently, the number becomes its text, and any element that cannot be read as a
            // string is logged and dropped.
            val filterList = filterArray?.mapNotNull { item ->
                try {
                    item.asString
                } catch (e: Exception) {
                    if (item !is JsonNull) {
                        Logger.error("Json parse expected : ${String::class.java.simpleName}, actual: $item")
                    }
                    null
                }
            }

            var customTypeStartsWith: String? = null
            if (obj.has("custom_type_starts_with")) {
                try {
                    when (val el = obj.get("custom_type_starts_with")) {
                        is JsonPrimitive -> try {
                            customTypeStartsWith = el.asString
                        } catch (e: Exception) {
                            Logger.error("Json parse expected : ${String::class.java.simpleName}, actual: $el")
                        }
                        is JsonObject, is JsonArray -> customTypeStartsWith = el as String
                    }
                } catch (e: Exception) { Logger.debug(e) }
            }

            var memberState: String? = null
            if (obj.has("member_state")) {
                try {
                    when (val el = obj.get("member_state")) {
                        is JsonPrimitive -> try {
                            memberState = el.asString
                        } catch (e: Exception) {
                            Logger.error("Json parse expected : ${String::class.java.simpleName}, actual: $el")
                        }
                        is JsonObject, is JsonArray -> memberState = el as String
                    }
                } catch (e: Exception) { Logger.debug(e) }
            }
            // member_state is mapped through InvitationFilter and fills the constructor's
            // memberStateFilter position.
            val memberStateFilter = InvitationFilter.fromValue(memberState)

            var channelUrlsArray: JsonArray? = null
            if (obj.has("channel_urls")) {
                try {
                    when (val el = obj.get("channel_urls")) {
                        is JsonPrimitive -> try {
                            channelUrlsArray = el.asJsonArray
                        } catch (e: Exception) {
                            Logger.error("Json parse expected : ${JsonArray::class.java.simpleName}, actual: $el")
                        }
                        is JsonObject -> channelUrlsArray = el as JsonArray
                        is JsonArray -> channelUrlsArray = el
                    }
                } catch (e: Exception) { Logger.debug(e) }
            }
            // Same element rule as for "filter". An empty JSON array gives an empty list rather
            // than null, and toQueryParams later passes that empty list to putValue.
            val channelUrls = channelUrlsArray?.mapNotNull { item ->
                try {
                    item.asString
                } catch (e: Exception) {
                    if (item !is JsonNull) {
                        Logger.error("Json parse expected : ${String::class.java.simpleName}, actual: $item")
                    }
                    null
                }
            }

            var nameContains: String? = null
            if (obj.has("name_contains")) {
                try {
                    when (val el = obj.get("name_contains")) {
                        is JsonPrimitive -> try {
                            nameContains = el.asString
                        } catch (e: Exception) {
                            Logger.error("Json parse expected : ${String::class.java.simpleName}, actual: $el")
                        }
                        is JsonObject, is JsonArray -> nameContains = el as String
                    }
                } catch (e: Exception) { Logger.debug(e) }
            }

            var searchQuery: String? = null
            if (obj.has("search_query")) {
                try {
                    when (val el = obj.get("search_query")) {
                        is JsonPrimitive -> try {
                            searchQuery = el.asString
                        } catch (e: Exception) {
                            Logger.error("Json parse expected : ${String::class.java.simpleName}, actual: $el")
                        }
                        is JsonObject, is JsonArray -> searchQuery = el as String
                    }
                } catch (e: Exception) { Logger.debug(e) }
            }

            var searchFieldsArray: JsonArray? = null
            if (obj.has("search_fields")) {
                try {
                    when (val el = obj.get("search_fields")) {
                        is JsonPrimitive -> try {
                            searchFieldsArray = el.asJsonArray
                        } catch (e: Exception) {
                            Logger.error("Json parse expected : ${JsonArray::class.java.simpleName}, actual: $el")
                        }
                        is JsonObject -> searchFieldsArray = el as JsonArray
                        is JsonArray -> searchFieldsArray = el
                    }
                } catch (e: Exception) { Logger.debug(e) }
            }
            val searchFieldNames = searchFieldsArray?.mapNotNull { item ->
                try {
                    item.asString
                } catch (e: Exception) {
                    if (item !is JsonNull) {
                        Logger.error("Json parse expected : ${String::class.java.simpleName}, actual: $item")
                    }
                    null
                }
            }
            // Unlike the other lists, a missing or unreadable search_fields gives an empty list,
            // not null, and any name that SearchFieldType.fromValue maps to null is left out, so
            // unknown field names disappear without a log entry.
            val searchFields = (searchFieldNames ?: emptyList()).mapNotNull { SearchFieldType.fromValue(it) }

            var customTypesArray: JsonArray? = null
            if (obj.has("custom_types")) {
                try {
                    when (val el = obj.get("custom_types")) {
                        is JsonPrimitive -> try {
                            customTypesArray = el.asJsonArray
                        } catch (e: Exception) {
                            Logger.error("Json parse expected : ${JsonArray::class.java.simpleName}, actual: $el")
                        }
                        is JsonObject -> customTypesArray = el as JsonArray
                        is JsonArray -> customTypesArray = el
                    }
                } catch (e: Exception) { Logger.debug(e) }
            }
            // Same element rule as for "filter"; an absent key leaves customTypes null.
            val customTypes = customTypesArray?.mapNotNull { item ->
                try {
                    item.asString
                } catch (e: Exception) {
                    if (item !is JsonNull) {
                        Logger.error("Json parse expected : ${String::class.java.simpleName}, actual: $item")
                    }
                    null
                }
            }

            var superChannelFilterValue: String? = null
            if (obj.has("super_channel_filter")) {
                try {
                    when (val el = obj.get("super_channel_filter")) {
                        is JsonPrimitive -> try {
                            superChannelFilterValue = el.asString
                        } catch (e: Exception) {
                            Logger.error("Json parse expected : ${String::class.java.simpleName}, actual: $el")
                        }
                        is JsonObject, is JsonArray -> superChannelFilterValue = el as String
                    }
                } catch (e: Exception) { Logger.debug(e) }
            }
            // This value fills the constructor's channelType position, since the JSON key and the
            // property have different names.
            val superChannelFilter = ChannelTypeFilter.fromValue(superChannelFilterValue)

            var publicChannelFilterValue: String? = null
            if (obj.has("public_channel_filter")) {
                try {
                    when (val el = obj.get("public_channel_filter")) {
                        is JsonPrimitive -> try {
                            publicChannelFilterValue = el.asString
                        } catch (e: Exception) {
                            Logger.error("Json parse expected : ${String::class.java.simpleName}, actual: $el")
                        }
                        is JsonObject, is JsonArray -> publicChannelFilterValue = el as String
                    }
                } catch (e: Exception) { Logger.debug(e) }
            }
            val publicChannelFilter = ChannelAccessFilter.fromValue(publicChannelFilterValue)

            var unreadChannelFilterValue: String? = null
            if (obj.has("unread_channel_filter")) {
                try {
                    when (val el = obj.get("unread_channel_filter")) {
                        is JsonPrimitive -> try {
                            unreadChannelFilterValue = el.asString
                        } catch (e: Exception) {
                            Logger.error("Json parse expected : ${String::class.java.simpleName}, actual: $el")
                        }
                        is JsonObject, is JsonArray -> unreadChannelFilterValue = el as String
                    }
                } catch (e: Exception) { Logger.debug(e) }
            }
            val unreadChannelFilter = UnreadFilter.fromValue(unreadChannelFilterValue)

            var hiddenChannelFilterValue: String? = null
            if (obj.has("hidden_channel_filter")) {
                try {
                    when (val el = obj.get("hidden_channel_filter")) {
                        is JsonPrimitive -> try {
                            hiddenChannelFilterValue = el.asString
                        } catch (e: Exception) {
                            Logger.error("Json parse expected : ${String::class.java.simpleName}, actual: $el")
                        }
                        is JsonObject, is JsonArray -> hiddenChannelFilterValue = el as String
                    }
                } catch (e: Exception) { Logger.debug(e) }
            }
            val hiddenChannelFilter = ChannelHiddenFilter.fromValue(hiddenChannelFilterValue)

            // Read before the metadata block below, which runs only when a key was found and may
            // clear it again.
            var metadataKey: String? = null
            if (obj.has("metadata_key")) {
                try {
                    when (val el = obj.get("metadata_key")) {
                        is JsonPrimitive -> try {
                            metadataKey = el.asString
                        } catch (e: Exception) {
                            Logger.error("Json parse expected : ${String::class.java.simpleName}, actual: $el")
                        }
                        is JsonObject, is JsonArray -> metadataKey = el as String
                    }
                } catch (e: Exception) { Logger.debug(e) }
            }

            // Metadata values and the value prefix are read only with a key; the key is
            // kept only when one of them is present and not empty, values first.
            var metadataValues: List<String>? = null
            var metadataValueStartsWith: String? = null
            // Without a key, metadata_values and metadata_value_startswith are never read, so
            // values sent without a key are lost.
            if (metadataKey != null) {
                var metadataValuesArray: JsonArray? = null
                if (obj.has("metadata_values")) {
                    try {
                        when (val el = obj.get("metadata_values")) {
                            is JsonPrimitive -> try {
                                metadataValuesArray = el.asJsonArray
                            } catch (e: Exception) {
                                Logger.error("Json parse expected : ${JsonArray::class.java.simpleName}, actual: $el")
                            }
                            is JsonObject -> metadataValuesArray = el as JsonArray
                            is JsonArray -> metadataValuesArray = el
                        }
                    } catch (e: Exception) { Logger.debug(e) }
                }
                val values = metadataValuesArray?.mapNotNull { item ->
                    try {
                        item.asString
                    } catch (e: Exception) {
                        if (item !is JsonNull) {
                            Logger.error("Json parse expected : ${String::class.java.simpleName}, actual: $item")
                        }
                        null
                    }
                }?.toList()

                var startsWith: String? = null
                if (obj.has("metadata_value_startswith")) {
                    try {
                        when (val el = obj.get("metadata_value_startswith")) {
                            is JsonPrimitive -> try {
                                startsWith = el.asString
                            } catch (e: Exception) {
                                Logger.error("Json parse expected : ${String::class.java.simpleName}, actual: $el")
                            }
                            is JsonObject, is JsonArray -> startsWith = el as String
                        }
                    } catch (e: Exception) { Logger.debug(e) }
                }

                // Example: {"metadata_key": "color", "metadata_values": [],
                // "metadata_value_startswith": "re"} keeps the key "color" with the prefix "re".
                // With "metadata_values": ["red"] the prefix would be ignored. With both empty or
                // absent the key becomes null.
                if (!values.isNullOrEmpty()) {
                    metadataValues = values
                } else if (!startsWith.isNullOrEmpty()) {
                    metadataValueStartsWith = startsWith
                } else {
                    // Clearing the key here means the instance never holds a key with nothing to
                    // match it, the same pairs toQueryParams would send.
                    metadataKey = null
                }
            }

            // Arguments are positional and must follow the constructor's order: superChannelFilter
            // fills channelType, customTypeStartsWith fills customType and nameContains fills
            // channelName. Swapping two of the same type, such as the nullable strings, would
            // still compile but fill the wrong fields.
            val query = ChannelListQueryParams(
                order, includeEmpty, includeFrozen, includeMetadata,
                superChannelFilter, publicChannelFilter, unreadChannelFilter, hiddenChannelFilter,
                memberStateFilter, metaDataOrderKey, customTypeStartsWith, channelUrls, nameContains,
                customTypes, limit
            )

            // These values are not constructor parameters, so they are assigned after
            // construction. memberFilter and userIds are public and can also be changed later by
            // callers.
            query.memberFilter = filterMode
            // filterList is null when "filter" was absent or unreadable, so userIds stays null
            // instead of becoming an empty list.
            query.userIds = filterList
            query.queryType = queryType
            query.searchQuery = searchQuery
            query.searchFields = searchFields
            // By this point metadataKey is already null unless non-empty values or a non-empty
            // prefix came with it, so at most one of the two following fields is set.
            query.metadataKey = metadataKey
            query.metadataValueStartsWith = metadataValueStartsWith
            query.metadataValues = metadataValues

            // Each call returns a new instance, and the lists in it were built here, so none of
            // them is shared with obj.
            return query
        }
    }
}
