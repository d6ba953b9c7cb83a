/*
 * Holds the messages added, updated and deleted by one event source. Only the deleted list can
 * grow later, and hasChanges is true when any list is non-empty.
 */
package app.collection

import app.emoji.BaseMessage

internal class MessageCacheUpsertResults(val source: CollectionEventSource,
                                val addedMessages: List<BaseMessage>,
                                val updatedMessages: List<BaseMessage>,
                                deletedMessages: List<BaseMessage>) {

    var deletedMessages: List<BaseMessage> = deletedMessages
        private set

    fun appendDeletedMessages(deletedMessages: List<BaseMessage>) {
        // An empty input leaves the existing list unchanged.
        if (deletedMessages.isEmpty()) return

        // toMutableSet keeps insertion order, so existing entries stay first and only messages not
        // already present are appended.
        val newSet = this.deletedMessages.toMutableSet()
        newSet.addAll(deletedMessages)
        this.deletedMessages = newSet.toList()
    }

    fun hasChanges(): Boolean {
        return addedMessages.isNotEmpty() || updatedMessages.isNotEmpty() || deletedMessages.isNotEmpty()
    }

    override fun toString(): String {
        return "MessageCacheUpsertResults{" +
                "collectionEventSource=" + source +
                ", addedMessages=" + addedMessages +
                ", updatedMessages=" + updatedMessages +
                ", deletedMessages=" + deletedMessages +
                "}"
    }
}
