/*
 * Contract for a group channel store that looks up by list order, reads all, inserts, updates and
 * batch-upserts, and deletes by string ids.
 */
package app.poll.source.dao

import app.channel.GroupChannel
import app.channel.filter.ChannelListOrder

interface RecordDao : Clearable {
    fun findByKey(order: ChannelListOrder): GroupChannel?
    fun getAll(): List<GroupChannel>
    fun insert(channel: GroupChannel): Long
    fun upsertAll2(updated: Collection<GroupChannel>): Boolean
    fun update(channel: GroupChannel): Long
    fun deleteByIds(ids: List<String>): Int
}
