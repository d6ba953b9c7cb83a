package app.params

import app.channel.ChannelTypeFilter
import app.channel.filter.ChannelAccessFilter
import app.channel.filter.ChannelHiddenFilter
import app.channel.filter.ChannelListOrder
import app.channel.filter.FilterOperator
import app.channel.filter.InvitationFilter
import app.channel.filter.SearchField
import app.channel.filter.UnreadFilter
import app.channel.filter.MemberFilter
import com.google.gson.JsonArray
import com.google.gson.JsonNull
import com.google.gson.JsonObject
import com.google.gson.JsonPrimitive
import app.log.Logger

// Parameters of a channel list query. The companion's fromJson reads each filter,
// order and paging key from a JSON object and builds the query from them.
class ChannelListQuery(
    private var order: ChannelListOrder?,
    private var includeEmpty: Boolean,
    includeFrozen: Boolean,
    private var includeMetadata: Boolean,
    private var superChannelFilter: ChannelTypeFilter?,
    private var publicChannelFilter: ChannelAccessFilter?,
    unreadChannelFilter: UnreadFilter?,
    private var hiddenChannelFilter: ChannelHiddenFilter?,
    memberStateFilter: InvitationFilter?,
    private var metaDataOrderKey: String?,
    customTypeStartsWith: String?,
    private var channelUrls: List<String>?,
    private var nameContains: String?,
    private var customTypes: List<String>?,
    limit: Int
) {
    var filterMode: MemberFilter? = null
    var filterList: List<String>? = null

    private var queryType: FilterOperator? = null
    private var searchQuery: String? = null
    private var metadataKey: String? = null

    companion object {
        fun fromJson(obj: JsonObject): ChannelListQuery {
            // In every block below an object or array that does not match the wanted
            // type fails its cast and the exception is logged as a debug message.
            var limit = 20
            // The page size defaults to 20 when "limit" is absent. The value is passed on as read,
            // with no range check here, so 0 or a negative number reaches the query unchanged.
            if (obj.has("limit")) {
                try {
                    when (val el = obj.get("limit")) {
                        is JsonPrimitive -> try {
                            // A primitive that is not an integer is logged and leaves limit at 20.
                            limit = el.asInt
                        } catch (e: Exception) {
                            Logger.error("Json parse expected : ${Int::class.javaObjectType.simpleName}, actual: $el")
                        }
                        is JsonObject, is JsonArray -> limit = el as Int
                    }
                } catch (e: Exception) { Logger.debug(e) }
            }

            // Empty channels are excluded unless "include_empty" is given as true.
            var includeEmpty = false
            if (obj.has("include_empty")) {
                try {
                    when (val el = obj.get("include_empty")) {
                        is JsonPrimitive -> try {
                            includeEmpty = el.asBoolean
                        } catch (e: Exception) {
                            Logger.error("Json parse expected : ${Boolean::class.javaObjectType.simpleName}, actual: $el")
                        }
                        is JsonObject, is JsonArray -> includeEmpty = el as Boolean
                    }
                } catch (e: Exception) { Logger.debug(e) }
            }

            // Frozen channels are included by default; only an explicit false excludes them.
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

            // Metadata is included by default; a value that cannot be read as a Boolean keeps it
            // true.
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

            // The raw string is kept first so that the enum lookup below runs exactly once,
            // whether or not the key was present.
            var orderValue: String? = null
            if (obj.has("order")) {
                try {
                    when (val el = obj.get("order")) {
                        is JsonPrimitive -> try {
                            orderValue = el.asString
                        } catch (e: Exception) {
                            Logger.error("Json parse expected : ${String::class.java.simpleName}, actual: $el")
                        }
                        is JsonObject, is JsonArray -> orderValue = el as String
                    }
                } catch (e: Exception) { Logger.debug(e) }
            }
            // ChannelListOrder.fromValue receives null when "order" is missing or unreadable, so
            // whatever it returns for null becomes the query's order.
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
            // MemberFilter.fromValue receives null when "filter_mode" is absent or unreadable.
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
            // FilterOperator.fromValue receives null when "query_type" is absent or unreadable.
            val queryType = FilterOperator.fromValue(queryTypeValue)

            var filterArray: JsonArray? = null
            if (obj.has("filter")) {
                try {
                    when (val el = obj.get("filter")) {
                        is JsonPrimitive -> try {
                            // A primitive cannot be turned into an array, so this path logs an
                            // error and leaves the array null.
                            filterArray = el.asJsonArray
                        } catch (e: Exception) {
                            Logger.error("Json parse expected : ${JsonArray::class.java.simpleName}, actual: $el")
                        }
                        is JsonObject -> filterArray = el as JsonArray
                        is JsonArray -> filterArray = el
                    }
                } catch (e: Exception) { Logger.debug(e) }
            }
            // JSON nulls inside the array are skipped without a log entry. Any other entry that
            // fails asString is logged and skipped, so the list can be shorter than the array or
            // empty. A missing "filter" key leaves filterList null rather than empty.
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

            // An empty prefix is kept as "" rather than treated as absent.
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
            // InvitationFilter.fromValue receives null when "member_state" is absent or
            // unreadable.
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
            // Same rule as the filter list: null entries are skipped quietly and other unreadable
            // entries are logged. channelUrls stays null when the key is absent.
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

            // An empty "name_contains" is kept as "" rather than treated as absent.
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

            // The search query is stored as read; an empty string is not turned into null.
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
            // Raw names are collected first and mapped to SearchField below, so unreadable entries
            // and unknown names are removed in two separate steps.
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
            // searchFields is never null. A missing or unreadable "search_fields" gives an empty
            // list. Names that SearchField.fromValue maps to null are dropped, so ["name","bogus"]
            // keeps only the fields it recognises.
            val searchFields = (searchFieldNames ?: emptyList()).mapNotNull { SearchField.fromValue(it) }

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
            // Same rule as the filter list; customTypes stays null when "custom_types" is absent
            // or is not an array.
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
            // ChannelTypeFilter.fromValue receives null when "super_channel_filter" is absent or
            // unreadable.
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
            // ChannelAccessFilter.fromValue receives null when "public_channel_filter" is absent
            // or unreadable.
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
            // UnreadFilter.fromValue receives null when "unread_channel_filter" is absent or
            // unreadable.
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
            // ChannelHiddenFilter.fromValue receives null when "hidden_channel_filter" is absent
            // or unreadable.
            val hiddenChannelFilter = ChannelHiddenFilter.fromValue(hiddenChannelFilterValue)

            // The key is read before its values because the values and the prefix depend on it
            // being present.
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
            // Metadata values and the value prefix are looked at only when a metadata key was
            // read. With no key, both stay null even if the JSON carries them.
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
                // Entries that cannot be read as strings are dropped. An empty or all-null array
                // therefore falls through to the prefix check below.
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

                // Values win over the prefix. With
                // {"metadata_key":"k","metadata_values":["a"],"metadata_value_startswith":"p"},
                // only the values ["a"] are kept and the prefix is dropped.
                if (!values.isNullOrEmpty()) {
                    metadataValues = values
                } else if (!startsWith.isNullOrEmpty()) {
                    metadataValueStartsWith = startsWith
                } else {
                    // Neither values nor prefix is usable, for example both are absent, [] or "".
                    // The key is cleared so the query never carries a metadata key without
                    // something to match it against.
                    metadataKey = null
                }
            }

            // The constructor arguments are positional and must follow the parameter order
            // exactly. Several neighbours share a type, such as the four Boolean flags and the
            // String filters, so a swap would still compile and silently mix the values up.
            val query = ChannelListQuery(
                order, includeEmpty, includeFrozen, includeMetadata,
                superChannelFilter, publicChannelFilter, unreadChannelFilter, hiddenChannelFilter,
                memberStateFilter, metaDataOrderKey, customTypeStartsWith, channelUrls, nameContains,
                customTypes, limit
            )

            // These values are not constructor parameters, so they are assigned after
            // construction. filterMode and filterList are public and can also be changed later by
            // callers.
            query.filterMode = filterMode
            query.filterList = filterList
            query.queryType = queryType
            query.searchQuery = searchQuery
            query.searchFields = searchFields
            // metadataKey was already cleared above when no values or prefix survived. At most one
            // of metadataValues and metadataValueStartsWith is non-null.
            query.metadataKey = metadataKey
            query.metadataValueStartsWith = metadataValueStartsWith
            query.metadataValues = metadataValues

            return query
        }
    }
}
