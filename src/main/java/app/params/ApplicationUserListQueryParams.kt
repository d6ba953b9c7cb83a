/*
 * Holds the filters and page size for a user list query.
 */
package app.params

data class ApplicationUserListQueryParams(
    val userIdsFilter: List<String>? = null,
    val nicknameStartsWithFilter: String? = null,
    val metaDataFilter: Pair<String, List<String>>? = null,
    var limit: Int = 20
)
