/*
 * Extension properties that give a message collection's newest and oldest createdAt and the range
 * between them. They read only the first and last elements, so they assume the collection is
 * ordered by time in one direction or the other.
 */
package app.collection

import app.emoji.BaseMessage
import app.log.Logger

internal val Collection<BaseMessage>.latestTimestamp: Long get() {
    return computeLatestTs(this)
}

internal val Collection<BaseMessage>.oldestTimestamp: Long get() {
    return computeOldestTs(this)
}

internal val Collection<BaseMessage>.timestampRange: LongRange get() {
    return computeTimestampRange(this)
}

private fun computeLatestTs(list: Collection<BaseMessage>): Long {
    Logger.dev("getLatestTs(). size: ${list.size}")
    // An empty collection yields 0, so any real message timestamp compares as newer.
    if (list.isEmpty()) return 0

    // 1. 첫 번째와 마지막 메시지 추출 (Pair 활용)
    val pair = list.first() to list.last()

    Logger.dev("getLatestTs(). firstMessage: [${pair.first.messageId}/${pair.first.createdAt
    }], lastMessage: [${pair.second.messageId}/${pair.second.createdAt}]")

    // 2. 큰 값(최신) 추출
    val ts = maxOf(pair.first.createdAt, pair.second.createdAt)
    return ts
}

private fun computeOldestTs(list: Collection<BaseMessage>): Long {
    Logger.dev("getOldestTs(). size: ${list.size}")
    // An empty collection yields Long.MAX_VALUE, so its timestampRange is MAX_VALUE..0, which is
    // an empty range.
    if (list.isEmpty()) return Long.MAX_VALUE

    // 1. 첫 번째와 마지막 메시지 추출
    val pair = list.first() to list.last()

    Logger.dev("getOldest(). firstMessage: [${pair.first.messageId}/${pair.first.createdAt
    }], lastMessage: [${pair.second.messageId}/${pair.second.createdAt}]")

    // 2. 작은 값(과거) 추출
    val ts = minOf(pair.first.createdAt, pair.second.createdAt)
    return ts
}

/**
 * The oldest timestamp becomes the start of the range and the latest becomes its end.
 */
private fun computeTimestampRange(list: Collection<BaseMessage>): LongRange {
    return computeOldestTs(list)..computeLatestTs(list)
}
