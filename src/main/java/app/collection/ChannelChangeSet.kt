/*
 * Holds the channels added, updated and deleted by one event source, with a context built from
 * that source. Only the deleted list can change later, and hasChanges is true when any list is
 * non-empty.
 */
package app.collection

import app.channel.GroupChannel

internal class ChannelChangeSet(source: CollectionEventSource,
                       val addedChannels: List<GroupChannel>,
                       val updatedChannels: List<GroupChannel>,
                       deletedChannels: List<GroupChannel>) {
    val context = GroupChannelContext(source)

    var deletedChannels: List<GroupChannel> = deletedChannels

        private set

    fun appendDeletedChannels(deletedChannels: List<GroupChannel>) {
        // Concatenates the two lists, then keeps the first copy of each equal channel, so a
        // channel already listed as deleted is not repeated.
        this.deletedChannels = (this.deletedChannels + deletedChannels).distinct()
    }

    fun hasChanges(): Boolean {
        return !(addedChannels.isEmpty() && updatedChannels.isEmpty() && deletedChannels.isEmpty())
    }
}
