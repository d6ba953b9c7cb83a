package app.util

import app.channel.datasource.UpsertResult
import app.emoji.BaseMessage

private val SUCCEEDED_STATES = setOf(
        UpsertResult.UpsertType.PENDING_TO_SUCCEEDED,
        UpsertResult.UpsertType.FAILED_TO_SUCCEEDED
)

/**
 * Filters a list of [UpsertResult] to only include items that transitioned to SUCCEEDED,
 * then extracts the underlying [BaseMessage].
 */
internal fun List<UpsertResult>.mapSucceededItems(): List<BaseMessage> {
    // Only transitions into SUCCEEDED count; the order of the input is kept.
    return this.filter { it.type in SUCCEEDED_STATES }.map { it.message }
}
