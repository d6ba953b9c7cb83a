/*
 * Builds a paged user-list request on the users endpoint with optional filters. Each filter is
 * split across two maps: single values go into params and list values into multiParams. The
 * metadata pair's first element becomes the key parameter and its second becomes the list of
 * values.
 */
package chat.request.channelmember

import d.m.a.v.w.inbound.ApiRequest2
import api.request.body.ApiEndpoint
import app.util.MapUtils.putIfNotNull

internal class ChannelUsersRequest(
    private val token: String,
    private val limit: Int,
    private val userIds: List<String>?,
    private val metadataFilter: Pair<String, List<String>?>?,
    private val nicknameFilter: String?
) : ApiRequest2 {
    override val url: String = ApiEndpoint.USERS.publicUrl()

    override val isCurrentUserRequired: Boolean = false

    override val multiParams: Map<String, Collection<String>> get() {
        val listParams = hashMapOf<String, Collection<String>>()
        // A null or empty list adds no "user_ids" key, so emptyList() filters on nothing rather
        // than on no users.
        if (!userIds.isNullOrEmpty()) listParams["user_ids"] = userIds
        // The value is null when metadataFilter is null or its list is null. An empty list is not
        // null, so unlike userIds it is still passed on.
        putIfNotNull(listParams, "metadatavalues_in", metadataFilter?.second)
        return listParams
    }

    override val params: Map<String, String> get() {
        val params: MutableMap<String, String> = hashMapOf()
        params["token"] = token
        params["limit"] = limit.toString()
        putIfNotNull(params, "nickname_startswith", nicknameFilter)
        putIfNotNull(params, "metadatakey", metadataFilter?.first)
        return params
    }
}
