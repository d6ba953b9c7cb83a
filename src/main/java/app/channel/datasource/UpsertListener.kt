/*
 * Callbacks that deliver a changed message or an upsert result, either of which may be null.
 */
package app.channel.datasource

import app.emoji.BaseMessage

interface UpsertListener {
    fun onMessageChanged(message: BaseMessage?)
    fun onResultUpserted(upsertResult: UpsertResult?)
}
