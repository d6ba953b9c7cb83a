/*
 * Builds the request for a channel's message changelogs, picking the open or group channel
 * endpoint once at construction. Its query carries either a token or a change timestamp, plus the
 * reply type and payload filter, and is rebuilt on every read of params.
 */
package app.net.request.message

import api.request.body.ApiEndpoint
import app.emoji.ThreadReplySelectType
import app.message.filter.MessagePayloadFilter
import d.m.a.v.w.inbound.ApiRequest2
import app.util.Either
import app.util.MapUtils
import app.util.urlEncode

internal class ChangelogRequest(
    open: Boolean,
    channelUrl: String,
    private val tokenOrTimestamp: Either<String, Long>,
    val messagePayloadFilter: MessagePayloadFilter,
    val replyType: ThreadReplySelectType
) : ApiRequest2 {

    override var isCurrentUserRequired: Boolean = false
        private set

    override val url = when (open) {
        true -> ApiEndpoint.OPENCHANNELS_CHANNELURL_MESSAGES_CHANGELOGS.publicUrl().format(urlEncode(channelUrl))
        false -> ApiEndpoint.GROUPCHANNELS_CHANNELURL_MESSAGES_CHANGELOGS.publicUrl().format(urlEncode(channelUrl))
    }

    override val params: Map<String, String> get() = hashMapOf<String, String>().apply {
        // Only one cursor is sent: a Credentials value becomes token, and an EitherRight value
        // becomes change_ts as a decimal string.
        when (tokenOrTimestamp) {
            is Either.Credentials -> MapUtils.putIfNotNull(this, "token", tokenOrTimestamp.value)
            is Either.EitherRight -> put("change_ts", tokenOrTimestamp.value.toString())
        }
        put("include_reply_type", replyType.value)

        MapUtils.putPayloadFilter(this, messagePayloadFilter)
    }
}
