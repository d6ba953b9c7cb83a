/*
 * Maps invitation filters to their strings. fromValue ignores case and returns ALL when nothing
 * matches, including when the input is null.
 */
package app.channel.filter

enum class InvitationFilter(val value: String) {
    ALL("all"),
    INVITED("invited_only"),
    INVITED_BY_FRIEND("invited_by_friend"),
    INVITED_BY_NON_FRIEND("invited_by_non_friend"),
    JOINED("joined_only");


    companion object {
        fun fromValue(value: String?): InvitationFilter {
            return values().find { it.value.equals(value, ignoreCase = true) } ?: ALL
        }
    }
}
