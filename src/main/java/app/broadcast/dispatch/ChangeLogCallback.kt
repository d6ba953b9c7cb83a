/*
 * Bridges a group-channel list listener to ChangeLogSyncer. onResult passes the page it receives
 * on to forwardMoreResult, together with the shared error, token and has-more references, the
 * latch and the accumulating lists.
 */
package app.broadcast.dispatch

import app.channel.GroupChannel
import app.error.ChatException
import app.listener.GroupChannelListResultHandler
import java.util.concurrent.CountDownLatch
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicReference

/**
 * Hands one change-log page to the syncer's shared references and releases the syncer's latch.
 */
internal class ChangeLogCallback(
    private val errorRef: AtomicReference<ChatException?>,
    private val tokenRef: AtomicReference<String?>,
    private val hasMoreRef: AtomicBoolean,
    private val lock: CountDownLatch,
    private val updated: MutableList<GroupChannel>,
    private val deleted: MutableList<String>
) : GroupChannelListResultHandler {
    override fun onResult(
        channels: List<GroupChannel>?,
        channelUrls: List<String>?,
        hasMore: Boolean,
        token: String?,
        e: ChatException?
    ) {
        // Each page list is handed over as a fresh mutable copy, and a null list stays null.
        ChangeLogSyncer.forwardMoreResult(
            errorRef, tokenRef, hasMoreRef, lock, updated, deleted,
            channels?.toMutableList(), channelUrls?.toMutableList(), hasMore, token, e
        )
    }
}
