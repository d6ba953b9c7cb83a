/*
 * Builds the query for the current user's group channel changelogs. The user id is URL-encoded
 * into the path. A starting point is chosen from the Either: a token or a change timestamp.
 * Optional custom types go into a multi-valued map kept apart from the single-valued params.
 */
package app.net.request.message

import api.request.body.ApiEndpoint
import app.chat.sender.User
import app.params.GroupChannelChangeLogsParams
import app.util.Either
import app.util.MapUtils
import app.util.urlEncode
import d.m.a.v.w.inbound.ApiRequest2

class GroupChannelChangelogRequest(
    private val tokenOrTimestamp: Either<String?, Long>,
    private val changeLogsParams: GroupChannelChangeLogsParams,
    override val user: User?
) : ApiRequest2 {

    override val url: String =
        ApiEndpoint.USERS_USERID_MYGROUPCHANNELS_CHANGELOGS.publicUrl().format(urlEncode(user?.userId))

    override val multiParams: Map<String, Collection<String>>
        get() = HashMap<String, Collection<String>>().also { map ->
            changeLogsParams.customTypes?.apply {
                MapUtils.putIf(map, "custom_types", this) { this.isNotEmpty() }
            }
        }

    override val params: Map<String, String>
        get() = HashMap<String, String>().apply {
            // Credentials sends its possibly null string as token, while EitherRight sends the
            // timestamp as decimal text, so 12345L becomes change_ts "12345".
            when (val value = tokenOrTimestamp) {
                is Either.Credentials -> MapUtils.putIfNotNull(this, "token", value.value)
                is Either.EitherRight -> set("change_ts", value.value.toString())
            }
            set("show_member", "true")
            set("show_read_receipt", "true")
            set("show_delivery_receipt", "true")
            set("show_empty", changeLogsParams.includeEmpty.toString())
            set("show_frozen", changeLogsParams.includeFrozen.toString())
        }
}
