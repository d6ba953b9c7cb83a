/*
 * Carries the source of a collection change and the messages' sending status, identified by the
 * source's name.
 */
package app.collection

import app.emoji.SendingStatus

@InternalChatApi
class CollectionChangeEvent(
    val collectionEventSource: CollectionEventSource,
    val messagesSendingStatus: SendingStatus
): Identifiable {
    private val name = collectionEventSource.name
    override val identifier: String get() = name
    private val isFromEvent = collectionEventSource.isFromEvent
}
