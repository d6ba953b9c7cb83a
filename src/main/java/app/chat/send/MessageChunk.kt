/*
 * Represents an inclusive range of message creation timestamps and whether older messages still
 * exist before it. A chunk can be built from a message list, tested against a timestamp or a list,
 * and merged with an overlapping chunk, which widens the range and recomputes hasPrev.
 */
package app.chat.send

import app.emoji.BaseMessage
import app.log.LogTag
import app.log.Logger

class MessageChunk(
    startTs: Long,
    endTs: Long,

    // if prev sync is done, there must be no more messages prior to startTs -> `hasPrev = false`
    hasPrev: Boolean
) {
    var startTs: Long = startTs
        private set

    var endTs: Long = endTs
        private set

    /**
     * if there are more messages prior to [startTs]
     */
    var hasPrev = hasPrev

    /**
     * No messages remain before [startTs] that are not in this chunk.
     */
    val isPrevSyncDone: Boolean get() = !hasPrev

    operator fun contains(ts: Long): Boolean = ts in startTs..endTs

    fun covers(messages: List<BaseMessage>): Boolean {
        if (messages.isEmpty()) return false
        // Uses the smaller and larger of the first and last createdAt, so the list may be in
        // either order, but only its endpoints are checked; for example, [100-200] covers 150..180
        // but not 90..150.
        return messages.first().createdAt.coerceAtMost(messages.last().createdAt) >= startTs &&
                messages.first().createdAt.coerceAtLeast(messages.last().createdAt) <= endTs
    }

    fun rangeString() = "[$startTs-$endTs]"

    private fun intersects(target: MessageChunk): Boolean {
        // Bounds are inclusive, so [100-200] and [200-300] intersect.
        return if (startTs <= target.startTs) {
            endTs >= target.startTs
        } else {
            startTs <= target.endTs
        }
    }

    fun merge(target: MessageChunk): Boolean {
        Logger.logLowestPriority(LogTag.MESSAGE_SYNC, "merge $this with target $target, intersects : ${intersects(target)}")
        if (intersects(target).not()) return false

        // update hasPrev depending on updated startTs
        hasPrev = when {
            // hasPrev follows the chunk with the earlier start, since that start becomes the new
            // startTs. For example, [100-200] without prev merged with [50-120] with prev gives
            // [50-200] with prev. Equal starts keep hasPrev only if both chunks have it.
            target.startTs < startTs -> target.hasPrev
            target.startTs > startTs -> hasPrev
            else -> hasPrev && target.hasPrev
        }

        startTs = minOf(target.startTs, startTs)
        endTs = maxOf(target.endTs, endTs)
        return true
    }

    override fun toString(): String {
        return "MessageChunk(range=${rangeString()}, prevSyncDone=$isPrevSyncDone)"
    }

    companion object Factory {
        fun fromMessages(
            messages: List<BaseMessage>,
            prevSyncDone: Boolean = true
        ): MessageChunk? = if (messages.isEmpty()) {
            null
        } else {
            // prevSyncDone is inverted into hasPrev, so the default true yields a chunk with
            // nothing left to sync before it.
            MessageChunk(
                messages.first().createdAt.coerceAtMost(messages.last().createdAt),
                messages.first().createdAt.coerceAtLeast(messages.last().createdAt),
                !prevSyncDone
            )
        }


    }
}
