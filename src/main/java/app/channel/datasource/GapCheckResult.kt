/*
 * Holds the messages on each side of a gap, whether more remain each way, and the upsert outcomes.
 */
package app.channel.datasource

import app.emoji.BaseMessage

data class GapCheckResult(
    val prevMessages: List<BaseMessage>,
    val nextMessages: List<BaseMessage>,
    val prevHasMore: Boolean,
    val nextHasMore: Boolean,
    val upsertResults: List<UpsertResult>
)
