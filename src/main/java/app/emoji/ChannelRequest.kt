/*
 * Message built from a channel URL and timestamps, carrying a request id that defaults to empty.
 */
package app.emoji

open class ChannelRequest @JvmOverloads internal constructor(channelUrl: String, createdAt: Long, updatedAt: Long, requestId: String = "") : BaseMessage(channelUrl, createdAt, updatedAt) {
    override val requestId: String = requestId
}
