/*
 * Bundles a channel with two timestamp ranges and their message counts, one for the previous side
 * and one for the next, as a value object. equals and hashCode use the same seven fields, so
 * instances can serve as hash keys.
 */
package app.params

import app.channel.ChannelType
import app.util.HashCombiner

class GapCheckParams(
    val channelUrl: String,
    val channelType: ChannelType,

    val prevStartTs: Long,
    val prevEndTs: Long,
    val prevCount: Int,

    val nextStartTs: Long,
    val nextEndTs: Long,
    val nextCount: Int
) {

    /**
     * channelType is left out here and in hashCode, so two instances that differ only in channel
     * type compare equal and hash alike.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is GapCheckParams) return false

        if (channelUrl != other.channelUrl) return false
        if (prevStartTs != other.prevStartTs) return false
        if (prevEndTs != other.prevEndTs) return false
        if (prevCount != other.prevCount) return false
        if (nextStartTs != other.nextStartTs) return false
        if (nextEndTs != other.nextEndTs) return false
        if (nextCount != other.nextCount) return false

        return true
    }

    override fun hashCode(): Int {
        return HashCombiner.hashAll(
            channelUrl,
            prevStartTs,
            prevEndTs,
            prevCount,
            nextStartTs,
            nextEndTs,
            nextCount
        )
    }

    override fun toString(): String {
        return "GapCheckParams(channelUrl=$channelUrl, channelType=$channelType, " +
                "prevStartTs=$prevStartTs, prevEndTs=$prevEndTs, prevCount=$prevCount, " +
                "nextStartTs=$nextStartTs, nextEndTs=$nextEndTs, nextCount=$nextCount)"
    }

}
