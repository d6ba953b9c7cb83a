/*
 * Builds the request for a channel's messages around an anchor, either a message id or a
 * timestamp, with limits before and after it. List filters go in multiParams and single values in
 * params; both are rebuilt on every read, so later changes to messageListParams show up in the
 * next request.
 */
package app.net.request.message

import api.request.body.ApiEndpoint
import app.channel.MessageTypeFilter
import app.emoji.ThreadReplySelectType
import net.ws.client.ClientType
import app.params.MessageListParams
import d.m.a.v.w.inbound.ApiRequest2
import app.util.Either
import app.util.MapUtils
import app.util.urlEncode

/**
 * Requests the messages of a channel around a message id or a timestamp.
 */
internal class MessageListRequest(
    private val open: Boolean,
    channelUrl: String,
    private val parentMessageId: Long,
    private val idOrTimestamp: Either<Long, Long>,
    private val messageListParams: MessageListParams,
    private val replyType: ThreadReplySelectType,
    private val subchannelOnly: Boolean,
    val includeMetadata: Boolean = true,
    override val okHttpType: ClientType = ClientType.DEFAULT
) : ApiRequest2 {
    override var isCurrentUserRequired: Boolean = false
        private set
    override val url: String
    /**
     * True for every client type other than BACK_SYNC.
     */
    val notBackSync = okHttpType != ClientType.BACK_SYNC

    init {
        url = when (open) {
            true -> ApiEndpoint.OPENCHANNELS_CHANNELURL_MESSAGES.publicUrl().format(urlEncode(channelUrl))
            false -> ApiEndpoint.GROUPCHANNELS_CHANNELURL_MESSAGES.publicUrl().format(urlEncode(channelUrl))
        }
    }

    override val multiParams: Map<String, Collection<String>> get() {
        return linkedMapOf<String, Collection<String>>().apply {
            val types = messageListParams.refinedCustomTypes
            val ids = messageListParams.senderUserIds

            // Custom types and sender ids are added only when non-empty; sender ids are copied
            // into a new mutable list.
            if (!types.isNullOrEmpty()) {
                put("custom_types", types)
            }

            if (!ids.isNullOrEmpty()) {
                put("sender_ids", ids.toMutableList())
            }
        }
    }

    override val params: Map<String, String> get() {
        return linkedMapOf<String, String>().apply {
            put("is_sdk", "true")
            // A parent id of zero or less is treated as absent.
            if (parentMessageId > 0) put("parent_message_id", parentMessageId.toString())
            // Credentials carries a message id and EitherRight a timestamp; only one anchor is
            // sent.
            if (idOrTimestamp is Either.Credentials) {
                put("message_id", idOrTimestamp.value.toString())
            } else if (idOrTimestamp is Either.EitherRight) {
                put("message_ts", idOrTimestamp.value.toString())
            }
            put("prev_limit", messageListParams.previousResultSize.toString())
            put("next_limit", messageListParams.nextResultSize.toString())
            put("reverse", messageListParams.reverse.toString())
            // The anchor is included when asked for, or whenever both sides are fetched: prev 10,
            // next 5, inclusive false gives true; prev 0, next 5, inclusive false gives false.
            put("include", (messageListParams.inclusive || (messageListParams.previousResultSize > 0 && messageListParams.nextResultSize > 0)).toString())
            // ALL maps to null, so message_type is left out for it.
            MapUtils.putIfNotNull(this, "message_type", when (val type = messageListParams.messageType) {
                MessageTypeFilter.ALL -> null
                else -> type.value
            })

            // Without custom types, ask for all of them.
            if (messageListParams.refinedCustomTypes.isNullOrEmpty()) {
                put("custom_types", "*")
            }
            put("include_reply_type", replyType.value)

            // The subchannel flag is sent only for open channels, and only when subchannelOnly is
            // set.
            if (subchannelOnly && open) {
                put("show_subchannel_messages_only", true.toString())
            }

            MapUtils.putPayloadFilter(this, messageListParams.messagePayloadFilter)
        }
    }
}
