/*
 * Holds a channel's member-count JSON together with its URL and timestamp, and gives value
 * equality over all three fields.
 */
package app.chat.command

import com.google.gson.JsonObject

class GroupChannelMemberCountData(
    val memberCountJson: JsonObject,
    val channelUrl: String,
    val timestamp: Long
) {

    override fun equals(other: Any?): Boolean {
        if (this === other) return true

        if (other !is GroupChannelMemberCountData) {
            return false
        }

        if (memberCountJson != other.memberCountJson) return false
        if (channelUrl != other.channelUrl) return false
        if (timestamp != other.timestamp) return false

        return true
    }

    override fun hashCode(): Int {
        // Combines the same three fields as equals, in the same order. JsonObject hashes by
        // content, so changing memberCountJson after storing this object in a hash set changes its
        // hash.
        var result = memberCountJson.hashCode()
        result = 31 * result + channelUrl.hashCode()
        result = 31 * result + timestamp.hashCode()
        return result
    }

    override fun toString(): String {
        return "GroupChannelMemberCountData(obj=$memberCountJson, channelUrl=$channelUrl, ts=$timestamp)"
    }
}
