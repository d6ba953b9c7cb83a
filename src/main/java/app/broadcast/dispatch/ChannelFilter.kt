package app.broadcast.dispatch

import app.channel.GroupChannel
import app.emoji.BaseMessage

/**
 * True when the channel has no last message or the candidate was created later; equal timestamps
 * count as not newer.
 */
private fun isLastMessageOlder(message: BaseMessage, channel: GroupChannel): Boolean {
    val lastMessage = channel.lastMessage
    // Example: with the stored message at 100, a candidate at 100 is not newer, and one at 101 is.
    return lastMessage == null || lastMessage.createdAt < message.createdAt
}

/**
 * True only for a message in the same channel, not created before the stored last message and
 * edited after it; false when none is stored.
 */
private fun isSameKindUpdated(message: BaseMessage, channel: GroupChannel): Boolean {
    val lastMessage = channel.lastMessage
    // Example: stored createdAt 100 and updatedAt 120. An edit with createdAt 100 and updatedAt
    // 150 passes; one with updatedAt 120 does not.
    return lastMessage != null && message.channelUrl == lastMessage.channelUrl && message.createdAt >= lastMessage.createdAt && message.updatedAt > lastMessage.updatedAt
}

internal fun BaseMessage.isNewerThanLastMessage(channel: GroupChannel): Boolean = isLastMessageOlder(this, channel)

internal fun BaseMessage.hasUpdatedLastMessage(channel: GroupChannel): Boolean = isSameKindUpdated(this, channel)
