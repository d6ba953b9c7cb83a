/*
 * Carries a channel URL and a required page limit, with no default.
 */
package app.params

data class ParticipantListQueryParams(
    val channelUrl: String,
    val limit: Int
)
