/*
 * Carries one sync's messages, its initial-load flag, and its upsert results, which default to
 * empty.
 */
package app.chat.send

import app.emoji.BaseMessage
import app.channel.datasource.UpsertResult

internal class SyncResult(
    val initialLoad: Boolean,
    val messages: List<BaseMessage>,
    val upsertResults: List<UpsertResult> = emptyList(),
)
