/*
 * Holds an open channel's count JSON, URL, timestamp and participant count, with value equality
 * over all four.
 */
package app.chat.command

import com.google.gson.JsonObject

class OpenChannelMemberCountData(
    private val obj: JsonObject,
    val channelUrl: String,
    private val timestamp: Long,
    val participantCount: Int
) {

    /**
     * obj and timestamp are private but still take part in equality, so two instances with equal
     * public fields can differ.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true

        if (other !is OpenChannelMemberCountData) {
            return false
        }

        if (obj != other.obj) return false
        if (channelUrl != other.channelUrl) return false
        if (timestamp != other.timestamp) return false
        if (participantCount != other.participantCount) return false

        return true
    }

    override fun hashCode(): Int {
        var result = obj.hashCode()
        result = 31 * result + channelUrl.hashCode()
        result = 31 * result + timestamp.hashCode()
        // An Int is its own hash, so participantCount is added directly.
        result = 31 * result + participantCount
        return result
    }

    override fun toString(): String {
        return "OpenChannelMemberCountData(obj=$obj, channelUrl=$channelUrl, ts=$timestamp, participantCount=$participantCount)"
    }
}
