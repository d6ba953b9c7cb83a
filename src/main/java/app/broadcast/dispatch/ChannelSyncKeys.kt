/*
 * Maps a channel list order to the preference key for one of three kinds of per-order sync state:
 * the change logs token, the initial-sync page token and the set of synced channel URLs.
 * LATEST_LAST_MESSAGE and CHANNEL_NAME_ALPHABETICAL each get their own key, and every other order
 * resolves to the chronological key.
 */
package app.broadcast.dispatch

import app.channel.filter.ChannelListOrder

internal object ChannelSyncKeys {
    // Key for storing the change logs token
    fun changeLogsTokenKey(order: ChannelListOrder): String {
        // Any order other than the two named ones returns the chronological key, so
        // METADATA_VALUE_ALPHABETICAL and CHRONOLOGICAL read and write the same stored token.
        return when (order) {
            ChannelListOrder.LATEST_LAST_MESSAGE -> ChannelSyncManager.Companion.KEY_LAST_CHANNEL_CHANGELOGS_SYNC_TOKEN_BY_LASTMESSAGE
            ChannelListOrder.CHANNEL_NAME_ALPHABETICAL -> ChannelSyncManager.Companion.KEY_LAST_CHANNEL_CHANGELOGS_SYNC_TOKEN_BY_ALPHABETICAL
            else -> ChannelSyncManager.Companion.KEY_LAST_CHANNEL_CHANGELOGS_SYNC_TOKEN_BY_CHRONOLOGICAL
        }
    }

    // Key for storing the last synced token of the initial sync
    fun syncedTokenKey(order: ChannelListOrder): String {
        // Same mapping as the change logs key, so an initial sync for an unlisted order resumes
        // from the chronological page token.
        return when (order) {
            ChannelListOrder.LATEST_LAST_MESSAGE -> ChannelSyncManager.Companion.KEY_LAST_CHANNEL_SYNCED_TOKEN_FROM_LASTMESSAGE
            ChannelListOrder.CHANNEL_NAME_ALPHABETICAL -> ChannelSyncManager.Companion.KEY_LAST_CHANNEL_SYNCED_TOKEN_FROM_ALPHABETICAL
            else -> ChannelSyncManager.Companion.KEY_LAST_CHANNEL_SYNCED_TOKEN_FROM_CHRONOLOGICAL
        }
    }

    // Key for storing the synced channel urls
    fun syncedUrlsKey(order: ChannelListOrder): String {
        // Shared with restoreSyncedUrls and storeSyncedUrls, which read and write the URL set
        // under this key.
        return when (order) {
            ChannelListOrder.LATEST_LAST_MESSAGE -> ChannelSyncManager.Companion.KEY_SYNCED_CHANNEL_URLS_BY_LASTMESSAGE
            ChannelListOrder.CHANNEL_NAME_ALPHABETICAL -> ChannelSyncManager.Companion.KEY_SYNCED_CHANNEL_URLS_BY_ALPHABETICAL
            else -> ChannelSyncManager.Companion.KEY_SYNCED_CHANNEL_URLS_BY_CHRONOLOGICAL
        }
    }
}
