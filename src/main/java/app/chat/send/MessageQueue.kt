/*
 * Keeps a set of chat messages with no duplicates, ordered by createdAt and then messageId,
 * ascending or descending per the SortOrder given at construction. The comparator decides both
 * order and identity: two messages match when timestamp and id are both equal, so contains, remove
 * and reinsert find the stored entry even when the caller passes a newer instance. The reinsert
 * and reposition methods use that identity to swap in updated instances. countAfter and
 * countBefore walk the set from its newest or oldest end to count by timestamp.
 */
package app.chat.send

import app.core.SortOrder
import app.core.SortOrder.DESC
import app.emoji.BaseMessage
import app.log.Logger
import java.util.TreeSet

/**
 * The sort direction fixed here also fixes which end of the set the two iterators and the
 * first/last lookups read from.
 */
internal class MessageQueue(
    private val order: SortOrder,
) {
    /**
     * For ASC, a message at 10 sorts before one at 20; for DESC, the order is reversed, and the id
     * tie-break is negated so it flips with it.
     */
    private val comparator: Comparator<BaseMessage> =
        object : Comparator<BaseMessage> {
            override fun compare(
                m1: BaseMessage,
                m2: BaseMessage,
            ): Int {
                // Equal createdAt falls back to messageId, so distinct messages sharing a
                // timestamp are all kept.
                if (m1.createdAt > m2.createdAt) {
                    return if (order != DESC) 1 else -1
                }
                if (m1.createdAt < m2.createdAt) {
                    return if (order == DESC) 1 else -1
                }
                val byId = m1.messageId.compareTo(m2.messageId)
                return if (order == DESC) -byId else byId
            }
        }
    /**
     * Because the set uses the comparator for equality, a message with the same createdAt and
     * messageId as a stored one is treated as already present.
     */
    private val sortedMessages = TreeSet(comparator)

    /**
     * Messages matching an existing entry by timestamp and id are not added, and the stored
     * instance is kept.
     */
    @Synchronized
    fun addMessages(messageList: Collection<BaseMessage>) {
        sortedMessages += messageList
    }

    @Synchronized
    fun clear() {
        sortedMessages.clear()
    }

    @Synchronized
    fun contains(message: BaseMessage): Boolean = message in sortedMessages

    @Synchronized
    fun snapshot(): List<BaseMessage> = sortedMessages.toList()

    @Synchronized
    fun filter(predicate: (BaseMessage) -> Boolean): List<BaseMessage> =
        sortedMessages.filterTo(mutableListOf(), predicate)

    @Synchronized
    fun findById(id: Long): BaseMessage? = sortedMessages.find { it.messageId == id }

    fun getComparator(): Comparator<BaseMessage> = comparator

    /**
     * Walks from the newest message down, counting until the first message at or before time. With
     * times 10, 20 and 30 and time 20, the exclusive count is 1 (only 30) and the inclusive count
     * is 2 (30 and 20).
     */
    fun countAfter(time: Long, inclusive: Boolean): Int {
        val iterator =
            if (order == DESC) {
                sortedMessages.iterator()
            } else {
                sortedMessages.descendingIterator()
            }
        var after = 0
        while (iterator.hasNext()) {
            val msg = iterator.next()
            val msgTime = msg.createdAt
            if (msgTime <= time && !(inclusive && msgTime == time)) {
                break
            }
            after += 1
        }
        Logger.dev("getCountAfter ts=$time, count=$after")
        return after
    }

    /**
     * The mirror of countAfter, walking from the oldest message up. With times 10, 20 and 30 and
     * time 20, it returns 1 exclusive and 2 inclusive.
     */
    fun countBefore(time: Long, inclusive: Boolean): Int {
        val iterator =
            if (order == DESC) {
                sortedMessages.descendingIterator()
            } else {
                sortedMessages.iterator()
            }
        var before = 0
        while (iterator.hasNext()) {
            val msg = iterator.next()
            val msgTime = msg.createdAt
            if (msgTime >= time && !(inclusive && msgTime == time)) {
                break
            }
            before += 1
        }
        Logger.dev("getCountBefore ts=$time, count=$before")
        return before
    }

    /**
     * Returns the oldest message in both sort orders. TreeSet.first and last throw
     * NoSuchElementException when the set is empty, so callers must check isEmpty first.
     */
    fun getFirstInOrder(): BaseMessage {
        return if (order == DESC) sortedMessages.last() else sortedMessages.first()
    }

    /**
     * Returns the newest message in both sort orders, and throws on an empty set like
     * getFirstInOrder.
     */
    fun getLastInOrder(): BaseMessage {
        return if (order == DESC) sortedMessages.first() else sortedMessages.last()
    }

    /**
     * Adds or refreshes every message in the set and returns only those that were new. Given A,
     * already stored, and B, the set ends up holding the new A and B, and the result is [B].
     */
    @Synchronized
    fun withoutExisting(messages: List<BaseMessage>): List<BaseMessage> {
        return messages.filterNot { reposition(it) }
    }

    fun isEmpty(): Boolean = sortedMessages.isEmpty()

    /**
     * Matching is a linear scan over the set with a List lookup for each element. It returns the
     * removed messages, or an empty list when no id matches.
     */
    @Synchronized
    fun removeByIds(msgIds: List<Long>): List<BaseMessage> {
        val removed = sortedMessages.filter { it.messageId in msgIds }
        sortedMessages -= removed
        return removed
    }

    @Synchronized
    fun removeAll(messages: List<BaseMessage>): Boolean {
        return sortedMessages.removeAll(messages)
    }

    /**
     * Finds the message by a linear scan on id, because the set's own lookup needs the createdAt
     * as well.
     */
    @Synchronized
    fun pollById(id: Long): BaseMessage? {
        val message = sortedMessages.find { it.messageId == id }
        if (message != null) sortedMessages.remove(message)
        return message
    }

    fun size(): Int = sortedMessages.size

    /**
     * Uses the non-short-circuit or, so every message is reinserted. The result is true if at
     * least one of them was already present.
     */
    @Synchronized
    fun reinsertAll(messages: List<BaseMessage>): Boolean {
        return messages.fold(false as Boolean) { acc, m -> acc or reinsert(m) }
    }

    /**
     * Unlike reposition, this never adds a message that was not stored already.
     */
    @Synchronized
    fun reinsert(message: BaseMessage): Boolean {
        // Removing and re-adding swaps in the new instance, since the set matches by timestamp and id.
        val exists = sortedMessages.remove(message)
        if (exists) {
            sortedMessages.add(message)
        }
        return exists
    }

    /**
     * Always leaves the message in the set, and reports whether an entry with the same timestamp
     * and id existed before.
     */
    @Synchronized
    fun reposition(message: BaseMessage): Boolean {
        val exists = sortedMessages.remove(message)
        sortedMessages.add(message)
        return exists
    }
}
