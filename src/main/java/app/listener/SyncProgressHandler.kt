package app.listener

import app.error.ChatException

/**
 * This receiver can be used to manage callbacks for the sync process.
 *
 */
interface SyncProgressHandler {
    /**
     * Occurs when the status of the synchronization changes.
     *
     * @param finished  true | false
     * @param e  an exception if the sync is failed with error.
     *
     */
    fun onSyncProgress(
        finished: Boolean,
        schedule: String,
        count: Long,
        zone: Long,
        timestamp: Long,
        e: ChatException?
    )
}
