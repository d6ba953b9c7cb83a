/*
 * Builds the query for fetching the messages in a gap, sending the start and end timestamps and
 * the cached count on each side of it. List filters go in multiParams and single values in params;
 * both maps are rebuilt on every read and keep insertion order.
 */
package app.net.request.message

import api.request.body.ApiEndpoint
import app.channel.ChannelType
import app.chat.sender.User
import app.params.GapCheckParams
import app.params.MessageListParams2
import d.m.a.v.w.inbound.ApiRequest2
import app.util.MapUtils
import app.util.urlEncode

/**
 * Requests the messages of a gap, given the timestamps and cache counts on both of its sides.
 */
internal class GapMessageListRequest(
    private val messageListParams: MessageListParams2,
    private val hugeGapParams: GapCheckParams,
    override val user: User?
) : ApiRequest2 {
    /**
     * Only the group-channel gap endpoint is used, with the channel URL encoded like the other
     * requests here.
     */
    override val url = ApiEndpoint.GROUPCHANNELS_CHANNELURL_MESSAGES_GAP.publicUrl().format(urlEncode(hugeGapParams.channelUrl))

    /**
     * Sender ids and custom types are added only when their lists are non-null and non-empty, so
     * an empty list adds nothing here.
     */
    override val multiParams: Map<String, Collection<String>> get() = linkedMapOf<String, Collection<String>>().apply {
        messageListParams.senderUserIds?.also { ids ->
            MapUtils.putIf(this, "sender_user_id", ids) { ids.isNotEmpty() }
        }

        messageListParams.customTypes?.also { types ->
            MapUtils.putIf(this, "custom_types", types) { types.isNotEmpty() }
        }
    }

    /**
     * The wildcard custom_types check below complements multiParams: customTypes?.isEmpty() !=
     * false is true for null (null != false) and for an empty list, and false for ["a"], so
     * exactly one of the two maps carries custom_types.
     */
    override val params: Map<String, String> get() = linkedMapOf<String, String>().apply {
        MapUtils.putPayloadFilter(this, messageListParams.messagePayloadFilter)

        put("message_type", messageListParams.messageType.value)
        put("reverse", messageListParams.reverse.toString())

        // The subchannel flag is sent only for open channels, never for group channels.
        if (hugeGapParams.channelType == ChannelType.OPEN) {
            put("show_subchannel_messages_only", messageListParams.showSubchannelMessagesOnly.toString())
        }

        // Without custom types, ask for all of them.
        MapUtils.putIf(this, "custom_types", "*") { messageListParams.customTypes?.isEmpty() != false }
        put("include_reply_type", messageListParams.replyType.value)

        put("prev_start_ts", hugeGapParams.prevStartTs.toString())
        put("prev_end_ts", hugeGapParams.prevEndTs.toString())
        put("prev_cache_count", hugeGapParams.prevCount.toString())
        put("next_start_ts", hugeGapParams.nextStartTs.toString())
        put("next_end_ts", hugeGapParams.nextEndTs.toString())
        put("next_cache_count", hugeGapParams.nextCount.toString())
    }
}
