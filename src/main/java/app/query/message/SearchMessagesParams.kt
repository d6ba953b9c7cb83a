/*
 * Builds the message search request against a fixed endpoint, turning the search options into
 * query parameters on each read. Target fields are the only list-valued option and go into
 * multiParams. Optional strings are dropped when null or empty, and the timestamp bounds are sent
 * only when they narrow the range.
 */
package app.query.message

import api.request.body.ApiEndpoint
import app.chat.sender.User
import app.util.MapUtils
import d.m.a.v.w.inbound.ApiRequest2

/**
 * api request
 */
internal class SearchMessagesParams(
    private val query: String,
    private val channelUrl: String?,
    private val customType: String?,
    private val targetFields: Collection<String>?,
    private val limit: Int,
    private val before: Any?,
    private val after: Any?,
    private val token: String?,
    private val messageTsFrom: Long,
    private val messageTsTo: Long,
    private val order: String,
    private val reverse: Boolean,
    private val exactMatch: Boolean,
    private val advancedQuery: Boolean,
    private val currentUser: User?
) : ApiRequest2 {

    override val url: String = ApiEndpoint.SEARCH_MESSAGES.publicUrl()

    override val multiParams: Map<String, Collection<String>>
        get() {
            val multiParams = mutableMapOf<String, Collection<String>>()

            // A null or empty target field collection sends nothing instead of an empty list.
            if (!targetFields.isNullOrEmpty()) {
                multiParams["target_fields"] = targetFields
            }
            return multiParams
        }

    override val user: User?
        get() = currentUser

    override val params: Map<String, String>
        get() {
            val params = mutableMapOf<String, String>()

            params["query"] = query
            // Channel URL, custom type and token treat an empty string the same as null.
            if (!channelUrl.isNullOrEmpty()) {
                params["channel_url"] = channelUrl
            }
            if (!customType.isNullOrEmpty()) {
                params["custom_type"] = customType
            }
            params["limit"] = limit.toString()
            // Before and after are untyped, so whatever object is given is sent as its toString().
            MapUtils.putIfNotNull(params, "before", before?.toString())
            MapUtils.putIfNotNull(params, "after", after?.toString())
            if (!token.isNullOrEmpty()) {
                params["token"] = token
            }
            // Zero or negative marks no lower bound: 0 is omitted, while 1700 would be sent as
            // "1700".
            MapUtils.putIf(params, "message_ts_from", messageTsFrom.toString()) { messageTsFrom > 0L }
            // Long.MAX_VALUE marks no upper bound and is omitted; any smaller value is sent.
            MapUtils.putIf(params, "message_ts_to", messageTsTo.toString()) { messageTsTo < Long.MAX_VALUE }
            // The order constructor argument is sent under the sort_field key.
            params["sort_field"] = order
            params["reverse"] = reverse.toString()
            params["exact_match"] = exactMatch.toString()
            params["advanced_query"] = advancedQuery.toString()

            return params
        }

}
